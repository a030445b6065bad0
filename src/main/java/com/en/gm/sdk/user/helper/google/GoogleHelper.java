package com.en.gm.sdk.user.helper.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.en.gm.event.Bus;
import com.en.gm.sdk.user.TAccount;

/**
 * Starts the Google sign-in and turns its answer into a {@link GoogleEv} on the Bus. The sign-in
 * itself is done by the service that handles {@link #ACTION_SIGN_IN}: it is started with
 * startActivityForResult and answers RESULT_OK with the profile under TAccount's GOOGLE_* extras,
 * or RESULT_CANCELED.
 */
public class GoogleHelper {

    /** Request code of the sign-in activity. */
    public static final int REQUEST_CODE = 0x6001;
    /** Action of the sign-in intent; the client id goes along as the extra {@link #EXTRA_CLIENT_ID}. */
    public static final String ACTION_SIGN_IN = "com.en.gm.action.GOOGLE_SIGN_IN";
    public static final String EXTRA_CLIENT_ID = "com.en.gm.extra.GOOGLE_CLIENT_ID";

    private static volatile GoogleHelper instance;

    private String clientId;
    private GoogleProfile profile;

    private GoogleHelper() {
    }

    public static GoogleHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleHelper.class) {
                if (instance == null) {
                    instance = new GoogleHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the client id the init answer gave.
     */
    public void init(Context context, String clientId) {
        this.clientId = clientId;
    }

    /**
     * Starts the sign-in; the answer comes back through {@link #googleOnResult}.
     */
    public void googleLogin(Activity activity) {
        try {
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putExtra(EXTRA_CLIENT_ID, clientId);
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            Bus.getDefault().post(GoogleEv.getError("google sign-in could not start: " + e));
        }
    }

    /**
     * Forgets the signed-in profile.
     */
    public void googleLogout() {
        profile = null;
    }

    /**
     * Reads the sign-in's answer; results of other request codes are ignored.
     */
    public void googleOnResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            Bus.getDefault().post(GoogleEv.getCancel());
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            Bus.getDefault().post(GoogleEv.getError("google sign-in failed, result code " + resultCode));
            return;
        }
        Bundle extras = data == null ? null : data.getExtras();
        String playerId = readExtra(extras, TAccount.GOOGLE_PLAYER_ID);
        if (TextUtils.isEmpty(playerId)) {
            Bus.getDefault().post(GoogleEv.getError("google sign-in gave no profile."));
            return;
        }
        profile = new GoogleProfile(playerId, readExtra(extras, TAccount.GOOGLE_DISPLAY_NAME),
                readExtra(extras, TAccount.GOOGLE_NAME), readExtra(extras, TAccount.GOOGLE_EMAIL));
        Bus.getDefault().post(GoogleEv.getSignedIn(profile));
    }

    private static String readExtra(Bundle extras, String key) {
        if (extras == null || extras.get(key) == null) {
            return null;
        }
        return String.valueOf(extras.get(key));
    }
}
