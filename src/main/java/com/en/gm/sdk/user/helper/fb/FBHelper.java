package com.en.gm.sdk.user.helper.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.en.gm.event.Bus;
import com.en.gm.sdk.user.TAccount;

/**
 * Starts the Facebook sign-in and turns its answer into an {@link FBEv} on the Bus. The sign-in
 * itself is done by the service that handles {@link #ACTION_SIGN_IN}: it is started with
 * startActivityForResult and answers RESULT_OK with the profile under TAccount's FB_* extras,
 * or RESULT_CANCELED.
 */
public class FBHelper {

    /** Request code of the sign-in activity. */
    public static final int REQUEST_CODE = 0xFB01;
    /** Action of the sign-in intent; the app id goes along as the extra {@link TAccount#FB_APP_ID}. */
    public static final String ACTION_SIGN_IN = "com.en.gm.action.FACEBOOK_SIGN_IN";

    private static volatile FBHelper instance;

    private String appId;
    private FBProfile profile;

    private FBHelper() {
    }

    public static FBHelper getInstance() {
        if (instance == null) {
            synchronized (FBHelper.class) {
                if (instance == null) {
                    instance = new FBHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the app id the init answer gave; the launch token is not needed by the sign-in intent.
     */
    public void facebookInit(Context context, String appId, String token) {
        this.appId = appId;
    }

    public String getFBAppId() {
        return appId;
    }

    /**
     * Starts the sign-in; the answer comes back through {@link #facebookOnResult}.
     */
    public void fbLogin(Activity activity) {
        try {
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(TAccount.FB_APP_ID, appId);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Bus.getDefault().post(FBEv.getError("facebook sign-in could not start: " + e));
        }
    }

    /**
     * Forgets the signed-in profile.
     */
    public void fbLogout() {
        profile = null;
    }

    /**
     * Reads the sign-in's answer; results of other request codes are ignored.
     */
    public void facebookOnResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Bus.getDefault().post(FBEv.getCancel());
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Bus.getDefault().post(FBEv.getError("facebook sign-in failed, result code " + resultCode));
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        String userId = readExtra(extras, TAccount.FB_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            Bus.getDefault().post(FBEv.getError("facebook sign-in gave no profile."));
            return;
        }
        profile = new FBProfile(readExtra(extras, TAccount.FB_TOKEN), userId,
                readExtra(extras, TAccount.FB_REFRESH_DATE), readExtra(extras, TAccount.FB_EXPIRE_DATE),
                readExtra(extras, TAccount.FB_EMAIL));
        Bus.getDefault().post(FBEv.getSignedIn(profile));
    }

    /**
     * Nothing is held for the activity: the app id and the signed-in profile stay for the next one.
     */
    public void onDestroy() {
    }

    private static String readExtra(Bundle extras, String key) {
        if (extras == null || extras.get(key) == null) {
            return null;
        }
        return String.valueOf(extras.get(key));
    }
}
