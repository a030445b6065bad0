/*
 * Holds the arguments of one Activity.onActivityResult call together with the activity that
 * received it. The fields are public and final, so receivers read them directly and cannot change
 * them. data may be null, as Android passes it.
 */
package com.en.gm.sdk.event;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity result the game hands to the SDK, posted on the bus for whichever part of the SDK
 * started that request.
 */
public class OnActivityResult {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;
    public final Activity activity;

    public OnActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.activity = activity;
    }
}
