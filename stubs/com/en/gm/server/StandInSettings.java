// Stand-in for the SDK's server (EnGMHouUrl.HOST) and the sign-in service behind it: in memory, on 127.0.0.1.
package com.en.gm.server;

/**
 * Stands in for the switches of the game's server: what StandInServer puts into its answers.
 * Public fields, read at each request; null leaves the item out of the answer.
 */
public class StandInSettings {

    // gatinit/index
    /** When set, gatinit/index answers state 0 with this message (a server error). */
    public String initErrorMsg = null;
    /** is_fb_login, is_google_login, is_yk_login. */
    public boolean isFbLogin = true;
    public boolean isGoogleLogin = true;
    public boolean isYkLogin = true;
    /** fbid and ftoken: the Facebook app id and client token handed to the client. */
    public String fbid = "100000000000001";
    public String ftoken = "stand-in-facebook-client-token";
    /** ggid: the Google sign-in client id. */
    public String ggid = "stand-in-client.apps.googleusercontent.com";
    /** is_xfc: the floating ball is on for this game. */
    public boolean isXfc = false;
    public String gsy = "stand-in";
    /** utype (2 optional update, 3 forced update), uurl and uct: sent only when utype is set. */
    public Integer utype = null;
    public String uurl = null;
    public String uct = null;
    /** mptguide: a guide tip with mptguide_content and mptguide_url. */
    public boolean mptguide = false;
    public String mptguideContent = null;
    public String mptguideUrl = null;
    /** extraData: JSON text. */
    public String extraData = null;
    /** modifypwd_url. */
    public String modifypwdUrl = null;
    /** state: sent in the init data when set; init hands it on to the game. */
    public Integer initState = null;

    // logins
    /** xfc: the floating-ball menu, JSON array text, sent with every login answer. */
    public String xfc = null;

    // order/mbuy
    /** When set, order/mbuy answers state -1 with this pay page URL as "tips" (web pay). */
    public String webPayTips = null;
    /** "code" of a web pay answer: 1 opens the page in a dialog, 0 goes to it at once; null leaves it out. */
    public Integer webPayCode = null;
    /** When set, order/mbuy answers state 2 with this message to a visitor who has not bound an account. */
    public String visitorBindMsg = null;

    // answer/index/google
    /** When set, answer/index/google refuses the purchase: state 0 with this message and "verify" in data. */
    public String refusePurchaseMsg = null;

    // game/event
    /** nurl: a notice page to show after the event. */
    public String nurl = null;
    /** pkg: an app whose store page to open after the event. */
    public String pkg = null;
}
