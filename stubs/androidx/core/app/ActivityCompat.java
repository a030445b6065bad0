/*
 * Stand-in for androidx.core.app.ActivityCompat (AndroidX core library): only the member the SDK
 * calls, handed on to the platform.
 */
package androidx.core.app;

import android.app.Activity;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    /**
     * Activity.requestPermissions from API 23 on; below that, permissions are granted at install
     * and there is nothing to ask.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Below API 23 no result reaches the activity, unlike AndroidX.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
