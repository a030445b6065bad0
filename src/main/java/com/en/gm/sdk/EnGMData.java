/*
 * Holds the SDK's shared state in two tiers: persisted key/value entries in the SPUtils file named
 * by SDK_SP_FILE, and static fields that last only as long as the process. The login records, last
 * login user, visitor data and device id pass through TJEncrypt.encryptInfo on write and
 * TJEncrypt.decryptInfo on read. Ad ids, refer, switches and float-window coordinates are stored
 * as given. In-memory fields carry config params, the current user, game role details, payment
 * order data and feature flags, each behind a plain setter and getter. cleanSDKData and
 * cleanUserData reset parts of memory and leave persisted entries in place.
 */
package com.en.gm.sdk;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.sdk.user.User;
import com.en.gm.x.utils.SPUtils;

/**
 * Every member is static, so the class acts as one process-wide holder: a value set by one caller
 * is seen by every other caller until it is overwritten or cleared.
 */
public class EnGMData {

    /**
     * The advertising-id keys are written and read as plain strings, unlike the login records
     * below; their getters pass an empty string as the getString default.
     */
    private static final String ADJUST_ADID = "adjust_AdvertisingID";
    private static final String GOOGLE_ADID = "AdvertisingID";
    /**
     * Facebook登录列表
     */
    private static final String FACEBOOK_USER_RECORD = "fb_user_list";
    /**
     * google登录列表
     */
    private static final String GOOGLE_USER_RECORD = "gp_user_list";
    /**
     * 用户登录列表
     */
    private static final String USER_RECORD = "user_list";
    /**
     * 用户或则游客登录信息
     */
    private static final String LAST_LOGIN_USER = "last_login_man";
    /**
     * 游客登录列表
     */
    private static final String VISITOR_DATA = "guest_data";
    /**
     * UDID
     */
    private static final String DUID = "deviceId";
    /**
     * sp文件名
     */
    private static final String SDK_SP_FILE = "fl_sdk_data";
    /**
     * sp工具
     */
    private static final SPUtils SP_UTILS = SPUtils.getInstance(SDK_SP_FILE);
    /**
     * This persisted refer key is separate from the in-memory sdkRefer field, which getSDKRefer
     * uses only as the default when reading this key.
     */
    private static final String SDK_REFER = "sdk_refer";
    /**
     * 是否是第一次打开游戏
     */
    private static final String FIRST_START = "first_start";
    /**
     * FW_LAST_X
     */
    private static final String FW_LAST_X = "fw_last_x";
    /**
     * FW_LAST_Y
     */
    private static final String FW_LAST_Y = "fw_last_y";
    /**
     * 修改密码地址 存这里不持久化
     */
    private static String modifyPwdUrl;

    /**
     * sdk参数
     */
    private static String sdkGID = null, sdkAppKey = null, sdkPID = null, sdkRefer = null, sdkVer = null, sdkgsy = null, sdkIv = null, sdkPKey = null;
    /**
     * Kept only in memory and set back to false by cleanSDKData.
     */
    private static boolean sdkConversion = false;
    /**
     * 当前账号是否登出
     */
    private static boolean isDoLogout = false;
    /**
     * 是否打日志
     */
    private static boolean logSwitch = false;

    /**
     * sdk当前登录账号
     */
    private static User sdkUser;
    /**
     * 浮窗上显示的数据
     */
    public static String floatWindowData = null;

    /**
     * These switch keys are persisted as booleans, but their getters read them with different
     * defaults: none given, false, and true respectively.
     */
    private static final String FW_SWITCH_STATUS = "fw_switch_status";
    private static final String FW_GAME_SWITCH_STATUS = "fw_game_switch_status";
    private static final String GUEST_LOGIN_SWITCH_STATUS = "guest_switch_status";
    /**
     * 游戏角色相关参数
     */
    private static String gameRoleId = null;
    private static String gameRoleName = null;
    private static String gameRoleLevel = null;
    private static String gameServerId = null;
    private static String gameServerName = null;
    private static String gameBalance = null;
    private static String gameVip = null;
    private static String gamePartyName = null;
    private static String gameExt = null;
    private static String gameCreateTime = null;
    private static String gameUpTime = null;
    private static String gameLastRoleName = null;
    private static String currentMPayOrder = null;
    private static String currentMPayPrice = null;
    /**
     * 跑马灯提示语
     */
    private static String horsePrompt = null;

    /**
     * kochava开关
     */
    private static boolean kochavaSwitch = false;

    /**
     * FB 上报
     */
    private static boolean FBReportSwitch = false;
    /**
     * These three flags start true and change only through setInitFB, setInitGG and setInitYk,
     * because cleanSDKData does not reset them.
     */
    private static boolean isInitFB = true;
    private static boolean isInitGG = true;
    private static boolean isInitYk = true;

    /**
     * Resets the in-memory config params, current user, conversion flag, game role fields,
     * horsePrompt and float-window data. sdkIv, sdkPKey, modifyPwdUrl, the payment order fields,
     * the logout, log, Kochava, FB report and init flags, and every persisted entry keep their
     * values, so their getters still return what was set before.
     */
    public static void cleanSDKData() {
        sdkGID = null;
        sdkAppKey = null;
        sdkPID = null;
        sdkRefer = null;
        sdkVer = null;
        sdkgsy = null;
        sdkUser = null;
        sdkConversion = false;
        gameRoleId = null;
        gameRoleName = null;
        gameRoleLevel = null;
        gameServerId = null;
        gameServerName = null;
        gameBalance = null;
        gameVip = null;
        gamePartyName = null;
        gameExt = null;
        gameCreateTime = null;
        gameUpTime = null;
        gameLastRoleName = null;
        horsePrompt = null;
        floatWindowData = null;
    }

    /**
     * Drops only the current user reference; game role data, config params and the persisted
     * last-login and record entries remain, whereas cleanSDKData clears the user along with the
     * rest of the session fields.
     */
    public static void cleanUserData() {
        sdkUser = null;
    }

    /**
     * Returns true at most once per stored file: the default of true applies while the key is
     * absent, and the same call then writes false. Example: on a fresh install the first call
     * returns true, and the second and every later call return false until the stored data is
     * removed.
     */
    public static boolean isFirstStart() {
        boolean firstStart = SP_UTILS.getBoolean(FIRST_START, true);
        if (firstStart) {
            SP_UTILS.put(FIRST_START, false, false);
            return true;
        }
        return false;
    }

    /**
     * The device id is kept only as the output of TJEncrypt.encryptInfo, and getDuid applies
     * decryptInfo. Reading the DUID key straight from SP_UTILS therefore yields the encrypted
     * form, not the id.
     */
    public static void setDuid(String duid) {
        SP_UTILS.put(DUID, TJEncrypt.encryptInfo(duid));
    }

    public static void setGoogleUserRecord(String mGoogleUserRecord){SP_UTILS.put(GOOGLE_USER_RECORD,TJEncrypt.encryptInfo(mGoogleUserRecord));}

    public static void setAdjustAdid(String adid){SP_UTILS.put(ADJUST_ADID,adid);}
    /**
     * Writes the persisted refer key, unlike setSdkRefer, which only sets the static field.
     * getSDKRefer reads this stored value and passes the field as the default.
     */
    public static void setSDKRefer(String refer){SP_UTILS.put(SDK_REFER,refer);}

    public static void setGoogleAdid(String adid){SP_UTILS.put(GOOGLE_ADID,adid);}

    public static void setFacebookUserRecord(String facebookUserRecord) {
        SP_UTILS.put(FACEBOOK_USER_RECORD, TJEncrypt.encryptInfo(facebookUserRecord));
    }

    public static void setUserRecord(String userRecord) {
        SP_UTILS.put(USER_RECORD, TJEncrypt.encryptInfo(userRecord));
    }

    /**
     * If this was never called, getGuestLoginSwitchStatus reads the key with a default of true, so
     * guest login counts as on until false is stored.
     */
    public static void setGuestLoginSwitchStatus(boolean isOpen) {
        SP_UTILS.put(GUEST_LOGIN_SWITCH_STATUS, isOpen);
    }

    public static void setLastLoginUser(String lastLoginUser) {
        SP_UTILS.put(LAST_LOGIN_USER, TJEncrypt.encryptInfo(lastLoginUser));
    }

    public static void setVisitor(String lastVisitor) {
        SP_UTILS.put(VISITOR_DATA, TJEncrypt.encryptInfo(lastVisitor));
    }

    public static void setSdkRefer(String sdkRefer) {
        EnGMData.sdkRefer = sdkRefer;
    }

    public static void setSdkVer(String sdkVer) {
        EnGMData.sdkVer = sdkVer;
    }

    public static void setSdkGID(String sdkGID) {
        EnGMData.sdkGID = sdkGID;
    }

    public static void setSdkAppKey(String sdkAppKey) {
        EnGMData.sdkAppKey = sdkAppKey;
    }

    public static void setSdkPID(String sdkPID) {
        EnGMData.sdkPID = sdkPID;
    }

    public static void setSdkConversion(boolean sdkConversion) {
        EnGMData.sdkConversion = sdkConversion;
    }

    public static void setSdkUser(User sdkUser) {
        EnGMData.sdkUser = sdkUser;
    }

    public static void setDoLogout(boolean isDoLogout) {
        EnGMData.isDoLogout = isDoLogout;
    }

    public static void setFloatWindowData(String floatWindowData) {
        EnGMData.floatWindowData = floatWindowData;
    }

    public static void setSdkGsy(String sdkgsy) {
        EnGMData.sdkgsy = sdkgsy;
    }

    public static void setSdkIv(String sdkIv) {
        EnGMData.sdkIv = sdkIv;
    }

    public static void setSdkPKey(String sdkPKey) {
        EnGMData.sdkPKey = sdkPKey;
    }

    public static void setLogSwitch(boolean logSwitch) {
        EnGMData.logSwitch = logSwitch;
    }

    public static void setFwSwitchStatus(boolean isOpen) {
        SP_UTILS.put(FW_SWITCH_STATUS, isOpen);
    }

    public static void setFwGameSwitchStatus(boolean isOpen) {
        SP_UTILS.put(FW_GAME_SWITCH_STATUS, isOpen);
    }

    /**
     * The last float-window coordinates are persisted so they outlast the process; getFWLastX and
     * getFWLastY read them back through getInt without an explicit default.
     */
    public static void setFwLastX(int fwLastX) {
        SP_UTILS.put(FW_LAST_X, fwLastX);
    }

    public static void setFwLastY(int fwLastY) {
        SP_UTILS.put(FW_LAST_Y, fwLastY);
    }

    public static void setModifyPwdUrl(String modifyPwdUrl) {
        EnGMData.modifyPwdUrl = modifyPwdUrl;
    }

    public static void setGameRoleId(String gameRoleId) {
        EnGMData.gameRoleId = gameRoleId;
    }

    public static void setGameRoleName(String gameRoleName) {
        EnGMData.gameRoleName = gameRoleName;
    }

    public static void setGameRoleLevel(String gameRoleLevel) {
        EnGMData.gameRoleLevel = gameRoleLevel;
    }

    public static void setGameServerId(String gameServerId) {
        EnGMData.gameServerId = gameServerId;
    }

    public static void setGameServerName(String gameServerName) {
        EnGMData.gameServerName = gameServerName;
    }

    public static void setGameBalance(String gameBalance) {
        EnGMData.gameBalance = gameBalance;
    }

    public static void setGameVip(String gameVip) {
        EnGMData.gameVip = gameVip;
    }

    public static void setGamePartyName(String gamePartyName) {
        EnGMData.gamePartyName = gamePartyName;
    }

    public static void setGameExt(String gameExt) {
        EnGMData.gameExt = gameExt;
    }

    public static void setGameCreateTime(String gameCreateTime) {
        EnGMData.gameCreateTime = gameCreateTime;
    }

    public static void setGameUpTime(String gameUpTime) {
        EnGMData.gameUpTime = gameUpTime;
    }

    public static void setGameLastRoleName(String gameLastRoleName) {
        EnGMData.gameLastRoleName = gameLastRoleName;
    }

    public static void setHorsePrompt(String horsePrompt) {
        EnGMData.horsePrompt = horsePrompt;
    }

    public static void setKochavaSwitch(boolean kochavaSwitch) {
        EnGMData.kochavaSwitch = kochavaSwitch;
    }

    public static void setCurrentMPayOrder(String currentMPayOrder) {
        EnGMData.currentMPayOrder = currentMPayOrder;
    }

    /**
     * Stores into currentMPayPrice: the money and price names refer to the same field, which
     * getCurrentMPayMoney reads back.
     */
    public static void setCurrentMPayMoney(String currentMPayMoney) {
        EnGMData.currentMPayPrice = currentMPayMoney;
    }

    public static void setFBReportSwitch(boolean FBReportSwitch) {
        EnGMData.FBReportSwitch = FBReportSwitch;
    }

    public static void setInitFB(boolean isInitFB) {
        EnGMData.isInitFB = isInitFB;
    }

    public static void setInitGG(boolean isInitGG) {
        EnGMData.isInitGG = isInitGG;
    }

    public static void setInitYk(boolean isInitYk) {
        EnGMData.isInitYk = isInitYk;
    }

    /**
     * Each record getter reads the stored string and passes it through TJEncrypt.decryptInfo,
     * mirroring the encryptInfo call in the matching setter.
     */
    public static String getUserRecord() {
        return TJEncrypt.decryptInfo(SP_UTILS.getString(USER_RECORD));
    }

    public static String getVisitor() {
        return TJEncrypt.decryptInfo(SP_UTILS.getString(VISITOR_DATA));
    }

    public static boolean getGuestLoginSwitchStatus() {
        return SP_UTILS.getBoolean(GUEST_LOGIN_SWITCH_STATUS, true);
    }

    public static String getLastLoginUser() {
        return TJEncrypt.decryptInfo(SP_UTILS.getString(LAST_LOGIN_USER));
    }
    public static String getGoogleUserRecord(){return TJEncrypt.decryptInfo(SP_UTILS.getString(GOOGLE_USER_RECORD));}
    public static String getFacebookUserRecord() {
        return TJEncrypt.decryptInfo(SP_UTILS.getString(FACEBOOK_USER_RECORD));
    }

    public static String getDuid() {
        return TJEncrypt.decryptInfo(SP_UTILS.getString(DUID));
    }

    public static String getAdjustAdid(){return SP_UTILS.getString(ADJUST_ADID,"");}

    public static String getGoogleAdid(){return SP_UTILS.getString(GOOGLE_ADID,"");}

    /**
     * Combines both refer stores: the persisted SDK_REFER value is read with the in-memory
     * sdkRefer as the getString default. So setSDKRefer and setSdkRefer both affect what this
     * returns.
     */
    public static String getSDKRefer() {
        return SP_UTILS.getString(SDK_REFER,sdkRefer);
    }

    public static String getSdkVer() {
        return sdkVer;
    }

    public static String getSdkGID() {
        return sdkGID;
    }

    public static String getSdkPID() {
        return sdkPID;
    }

    public static String getSdkAppKey() {
        return sdkAppKey;
    }

    public static boolean isSdkConversion() {
        return sdkConversion;
    }

    public static User getSdkUser() {
        return sdkUser;
    }

    public static boolean isDoLogout() {
        return isDoLogout;
    }

    public static String getFloatWindowData() {
        return floatWindowData;
    }

    public static String getSdkGsy() {
        return sdkgsy;
    }

    public static String getSdkIv() {
        return sdkIv;
    }

    public static String getSdkPKey() {
        return sdkPKey;
    }

    public static boolean isLogSwitch() {
        return logSwitch;
    }

    /**
     * Reads with no explicit default, unlike getFwGameSwitchStatus, which passes false, and
     * getGuestLoginSwitchStatus, which passes true.
     */
    public static boolean getFwSwitchStatus() {
        return SP_UTILS.getBoolean(FW_SWITCH_STATUS);
    }

    public static boolean getFwGameSwitchStatus() {
        return SP_UTILS.getBoolean(FW_GAME_SWITCH_STATUS, false);
    }

    public static int getFWLastX() {
        return SP_UTILS.getInt(FW_LAST_X);
    }

    public static int getFWLastY() {
        return SP_UTILS.getInt(FW_LAST_Y);
    }

    /**
     * modifyPwdUrl lives only in memory and is not cleared by cleanSDKData, so it holds whatever
     * setModifyPwdUrl last stored, or null before the first call.
     */
    public static String getModifyPwdUrl() {
        return modifyPwdUrl;
    }

    public static String getGameRoleId() {
        return gameRoleId;
    }

    public static String getGameRoleName() {
        return gameRoleName;
    }

    public static String getGameRoleLevel() {
        return gameRoleLevel;
    }

    public static String getGameServerId() {
        return gameServerId;
    }

    public static String getGameServerName() {
        return gameServerName;
    }

    public static String getGameBalance() {
        return gameBalance;
    }

    public static String getGameVip() {
        return gameVip;
    }

    public static String getGamePartyName() {
        return gamePartyName;
    }

    public static String getGameExt() {
        return gameExt;
    }

    public static String getGameCreateTime() {
        return gameCreateTime;
    }

    public static String getGameUpTime() {
        return gameUpTime;
    }

    public static String getGameLastRoleName() {
        return gameLastRoleName;
    }

    public static String getHorsePrompt() {
        return horsePrompt;
    }

    public static boolean isKochavaSwitch() {
        return kochavaSwitch;
    }

    public static String getCurrentMPayOrder() {
        return currentMPayOrder;
    }

    /**
     * Reads currentMPayPrice, the field written by setCurrentMPayMoney.
     */
    public static String getCurrentMPayMoney() {
        return currentMPayPrice;
    }

    public static boolean isFBReportSwitch() {
        return FBReportSwitch;
    }

    /**
     * Returns true unless setInitFB has stored false, since the field starts true and no clean
     * method touches it.
     */
    public static boolean isInitFB() {
        return isInitFB;
    }

    public static boolean isInitGG() {
        return isInitGG;
    }

    public static boolean isInitYk() {
        return isInitYk;
    }
}
