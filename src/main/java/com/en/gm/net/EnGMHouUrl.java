/*
 * Endpoint paths and the default host for SDK API calls. Each path is named in a request class's
 * HttpRequest annotation, and CommonParamBuilder encrypts it with KEY and appends it to the host.
 */
package com.en.gm.net;

public class EnGMHouUrl {

    /**
     * CommonParamBuilder copies this value once, when its class loads, so reassigning it later has
     * no effect; use CommonParamBuilder.setHost instead.
     */
    public static String HOST = "https://apis.sdkhost.example";

    public static final String LOGIN_REG = "self/loginreg";
    public static final String INIT = "gatinit/index";
    public static final String LOGIN_INIT = "binit/index";

    public static final String ACCOUNT_REG = "user/reg";
    public static final String ACCOUNT_LOGIN = "user/login";
    public static final String VISITOR_REG = "yk/visiterreg";
    public static final String VISITOR_BIND = "bind/visiter";
    public static final String ALERT_PWD = "user/modifyupwd";

    public static final String S_PAY_ORDER = "order/sbuy";
    public static final String M_PAY_ORDER = "order/mbuy";
    public static final String GOOGLE_PAY = "answer/index/google";
    public static final String MPAY_QUERY = "order/search";
    public static final String EVENT_POST = "game/event";
    public static final String THIRD_PARTY_POST = "game/thridstatistics";


    public static final String KEY = "PATH_KEY_PLACEHOLDER";
    public static final String PREINIT = "gatinit/pre";
}
