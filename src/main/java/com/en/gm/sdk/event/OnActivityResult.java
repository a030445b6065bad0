package com.en.gm.sdk.event;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity result the game hands to the SDK, posted on the bus for whichever part of the SDK
 * started that request.
 */
public class OnActivityResult {
    private final int requestCode;
    private final int resultCode;
    private final Intent data;
    private final Activity activity;

    public OnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public Intent getData() {
        return data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
