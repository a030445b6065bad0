package com.en.gm.sdk.user.helper.fb;

/**
 * Bus event with the outcome of a Facebook sign-in: cancelled, failed (with a message) or signed
 * in (with the profile).
 */
public class FBEv {
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_ERROR = 2;
    public static final int ACTION_SIGNED_IN = 3;

    private final int actionType;
    private final String msg;
    private final FBProfile fbProfile;

    private FBEv(int actionType, String msg, FBProfile fbProfile) {
        this.actionType = actionType;
        this.msg = msg;
        this.fbProfile = fbProfile;
    }

    public static FBEv getCancel() {
        return new FBEv(ACTION_CANCEL, "user cancel.", null);
    }

    public static FBEv getError(String msg) {
        return new FBEv(ACTION_ERROR, msg, null);
    }

    public static FBEv getSignedIn(FBProfile profile) {
        return new FBEv(ACTION_SIGNED_IN, "", profile);
    }

    public int getActionType() {
        return actionType;
    }

    public String getMsg() {
        return msg;
    }

    public FBProfile getFbProfile() {
        return fbProfile;
    }
}
