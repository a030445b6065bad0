/*
 * Holds shared string constants. These are the submit type names, the map keys that
 * EnGMSubmitData.toHash() writes, the account bind codes, the device OS release and the name of
 * the pay page's script bridge. Every field is a compile-time String constant except OS_VER, which
 * is read when the class is initialised.
 */
package com.en.gm;

import android.os.Build;

/**
 * Constants shared by the SDK and the game: submit types, the keys of EnGMSubmitData.toHash(),
 * bind types and the web pay page's JS bridge name.
 */
public class EnGMQuantity {

    /**
     * These are values for EnGMSubmitData's submitType, which is copied as given and is not
     * checked against this list.
     */
    public static final String SUBMIT_TYPE_CREATE = "createRole";
    public static final String SUBMIT_TYPE_ENTER = "enterServer";
    public static final String SUBMIT_TYPE_UPGRADE = "levelUp";
    public static final String SUBMIT_TYPE_COMPLETION_GUID = "completionGuid";
    public static final String SUBMIT_TYPE_COMPLETION_RES = "completionRes";
    public static final String SUBMIT_TYPE_EXIT = "exitGame";
    public static final String SUBMIT_TYPE_SDK_LOGIN = "sdkLogin";

    /**
     * A second group of submit type names, for active, login, reg and pay, kept apart from the
     * role events above.
     */
    public static final String SUBMIT_TYPE_ACTIVE = "active";
    public static final String SUBMIT_TYPE_LOGIN = "login";
    public static final String SUBMIT_TYPE_REG = "reg";
    public static final String SUBMIT_TYPE_PAY = "pay";

    /**
     * These are keys of the map toHash builds, and every value stored under them is a String,
     * including the numeric ones.
     */
    public static final String SUBMIT_ROLE_ID = "roleId";
    public static final String SUBMIT_ROLE_NAME = "roleName";
    public static final String SUBMIT_ROLE_LEVEL = "roleLevel";
    public static final String SUBMIT_SERVER_ID = "serverId";
    public static final String SUBMIT_SERVER_NAME = "serverName";
    public static final String SUBMIT_BALANCE = "balance";
    public static final String SUBMIT_VIP = "vip";
    public static final String SUBMIT_PARTY_NAME = "partyName";
    public static final String SUBMIT_EXT = "ext";
    public static final String SUBMIT_CREATE_TIME = "createTime";
    public static final String SUBMIT_UP_TIME = "upTime";
    public static final String SUBMIT_LAST_ROLE_NAME = "lastRoleName";

    /**
     * Bind codes are digits kept as strings, so callers compare them with equals and not as
     * numbers.
     */
    public static final String BIND_ALL = "0";
    public static final String BIND_GP = "1";
    public static final String BIND_FB = "2";
    public static final String BIND_TW = "3";

    /**
     * Taken from Build.VERSION.RELEASE once, when EnGMQuantity is first loaded, and it does not
     * change afterwards.
     */
    public static final String OS_VER = Build.VERSION.RELEASE;

    /**
     * A web page's script can reach the bridge object only under this exact name.
     */
    public static final String WEB_NAME = "EnGMWeb";
}
