package com.en.gm.sdk.user.helper.google;

/**
 * Bus event with the outcome of a Google sign-in: cancelled, failed (with a message) or signed in
 * (with the profile).
 */
public class GoogleEv {
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_ERROR = 2;
    public static final int ACTION_SIGNED_IN = 3;

    private final int actionType;
    private final String msg;
    private final GoogleProfile googleProfile;

    private GoogleEv(int actionType, String msg, GoogleProfile googleProfile) {
        this.actionType = actionType;
        this.msg = msg;
        this.googleProfile = googleProfile;
    }

    public static GoogleEv getCancel() {
        return new GoogleEv(ACTION_CANCEL, "user cancel.", null);
    }

    public static GoogleEv getError(String msg) {
        return new GoogleEv(ACTION_ERROR, msg, null);
    }

    public static GoogleEv getSignedIn(GoogleProfile profile) {
        return new GoogleEv(ACTION_SIGNED_IN, "", profile);
    }

    public int getActionType() {
        return actionType;
    }

    public String getMsg() {
        return msg;
    }

    public GoogleProfile getGoogleProfile() {
        return googleProfile;
    }
}
