/*
 * Front for account actions: it builds a login helper and a bind helper for one Context and
 * registers both on the default event Bus. Login, switch and bind calls are routed to those
 * helpers, and logout goes to the Facebook and Google helpers. Static flags record whether the
 * latest action was a bind and whether the user logged out, so other code can read them without an
 * instance. onDestroy releases both helpers and must come last, since later login, switch or bind
 * calls would then hit null fields.
 */
package com.en.gm.sdk.user;

import android.app.Activity;
import android.content.Context;

import com.en.gm.event.Bus;
import com.en.gm.sdk.fw.JSBallEv;
import com.en.gm.sdk.user.bind.TBind;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.user.helper.google.GoogleHelper;
import com.en.gm.sdk.user.login.TLogin;

public class TAccount {

    /**
     * Key names for Google sign-in values.
     */
    public static final String GOOGLE_PLAYER_ID = "playerID";
    public static final String GOOGLE_DISPLAY_NAME = "displayName";
    public static final String GOOGLE_EMAIL = "googleEmail";
    public static final String GOOGLE_NAME = "googleName";

    /**
     * Key names for Facebook sign-in values.
     */
    public static final String FB_USER_ID = "userID";
    public static final String FB_EMAIL = "fbEmail";
    public static final String FB_EXPIRE_DATE = "expirationDate";
    public static final String FB_TOKEN = "tokenString";
    public static final String FB_REFRESH_DATE = "refreshDate";
    public static final String FB_APP_ID = "appid";

    /**
     * Set true only by doBind and false by doLogin and doSwitchAccount; it is static, so it
     * reflects the last such call across all instances.
     */
    public static boolean isBindAction = false;

    /**
     * Read and written only through the synchronized static accessors, so threads see a consistent
     * value.
     */
    private static boolean isLogout = false;

    /**
     * Codes passed as bindType to doBind; 1 to 3 match the bindType values that User records for
     * google, fb and twitter.
     */
    public static final String  TYPE_BIND_GOOGLE                            =           "1";
    public static final String  TYPE_BIND_FB                                =           "2";
    public static final String  TYPE_BIND_TWITTER                           =           "3";
    public static final String  TYPE_BIND_VISITOR                           =           "4";


    private Context mContext;
    private TLogin tLogin                               =                               null;
    private TBind tBind                                 =                               null;

    public TAccount(Context context){
        mContext                                        =                               context;
        tLogin                                          =                               new TLogin(context);
        tBind                                           =                               new TBind(context);

        // Registration lets both helpers receive events posted on the default Bus.
        Bus.getDefault().register(tLogin);
        Bus.getDefault().register(tBind);
    }

    /**
     * 是否登出
     */
    public static synchronized boolean isLogout() {
        return isLogout;
    }

    /**
     * 设置是否登出
     */
    public static synchronized void setIsLogout(boolean isLogout) {
        TAccount.isLogout = isLogout;
    }

    public void doBind(Activity bindActivity, String bindType){
        isBindAction= true;
        tBind.bindAccount(bindActivity,bindType);
    }

    public void doLogin(Activity loginActivity){
        isBindAction = false;
        tLogin.login(loginActivity);
    }

    public void doSwitchAccount(Activity act){
        isBindAction = false;
        tLogin.switchAccount(act);
    }

    /**
     * Marks the logout before signing out of Facebook and Google, then posts the hide event; the
     * login and bind helpers stay in place.
     */
    public void doLogout(Activity logoutActivity){
        setIsLogout(true);
        FBHelper.getInstance().fbLogout();
        GoogleHelper.getInstance().googleLogout();
        Bus.getDefault().post(JSBallEv.getHide());
    }

    /**
     * The null checks make a second call harmless.
     */
    public  void onDestroy(){
        if (tLogin!=null){
            tLogin.destroy();
        }
        tLogin=null;

        if (tBind!=null){
            tBind.destroy();
        }
        tBind=null;

    }
}
