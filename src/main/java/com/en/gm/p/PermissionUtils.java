/*
 * Collects permission names and works through a fixed flow. request() checks the current state,
 * optionally asks the rationale listener, then asks the platform from EnGMCore's main activity and
 * reports through FullCallback. Results are read with checkSelfPermission rather than received, so
 * each report reflects the state at the moment it runs. The static REQUESTED set is shared by all
 * instances and lets reportResult separate permissions denied forever from those merely denied.
 */
package com.en.gm.p;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.en.gm.sdk.EnGMCore;
import com.en.gm.x.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions from the SDK's main activity. The SDK does not receive the
 * activity's onRequestPermissionsResult, so the permission state is read again on the main thread
 * once the platform request has returned, and reported to the FullCallback.
 */
public final class PermissionUtils {

    /**
     * This group name is expanded into the read and write storage permissions; any other string is
     * kept as a single permission.
     */
    private static final String GROUP_STORAGE = "android.permission-group.STORAGE";
    /**
     * This code is passed to requestPermissions, and nothing in this class reads it back.
     */
    private static final int REQUEST_CODE = 0x5EC;
    /** Permissions asked from the platform in this process; only those can be denied forever. */
    private static final Set<String> REQUESTED = new HashSet<>();

    /**
     * The list keeps the order of first appearance with no duplicates, and it is the list
     * onGranted receives.
     */
    private final List<String> mPermissions = new ArrayList<>();
    private OnRationaleListener mOnRationaleListener;
    private FullCallback mFullCallback;

    private PermissionUtils(String... groups) {
        for (String group : groups) {
            // For example, permission(STORAGE group, CAMERA, WRITE_EXTERNAL_STORAGE) gives READ,
            // WRITE and CAMERA, because the second WRITE is dropped by addOnce.
            if (GROUP_STORAGE.equals(group)) {
                addOnce(Manifest.permission.READ_EXTERNAL_STORAGE);
                addOnce(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                addOnce(group);
            }
        }
    }

    /**
     * groups are permission group names ("android.permission-group.STORAGE") or single
     * permission names.
     */
    public static PermissionUtils permission(String... groups) {
        return new PermissionUtils(groups);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        mOnRationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(FullCallback callback) {
        mFullCallback = callback;
        return this;
    }

    /**
     * Reports onGranted at once when everything is granted. Otherwise shows the rationale first,
     * if one is set, and asks the platform when it answers again(true).
     */
    public void request() {
        // When everything is already granted, onGranted is reported at once and the rationale is
        // never shown.
        if (getDenied().isEmpty()) {
            reportResult();
            return;
        }
        if (mOnRationaleListener != null) {
            // The listener must call again() for a result to be reported; if it never calls it,
            // the callback is never invoked.
            mOnRationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                @Override
                public void again(boolean again) {
                    if (again) {
                        requestFromPlatform();
                    } else {
                        reportResult();
                    }
                }
            });
        } else {
            requestFromPlatform();
        }
    }

    private void requestFromPlatform() {
        Activity activity = EnGMCore.getMainAct();
        List<String> denied = getDenied();
        // Without a main activity nothing is asked, and the permissions still denied are reported
        // to onDenied.
        if (activity == null || denied.isEmpty()) {
            reportResult();
            return;
        }
        // They are recorded before asking, so that the later reportResult can treat a missing
        // rationale as denied forever.
        REQUESTED.addAll(denied);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        // The request runs asynchronously, and this runnable reads the permission state on the
        // main thread after the current message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                reportResult();
            }
        });
    }

    private void reportResult() {
        // Without a callback, the result is read nowhere.
        if (mFullCallback == null) {
            return;
        }
        List<String> denied = getDenied();
        if (denied.isEmpty()) {
            // A copy is passed, so the callback can change the list without affecting
            // mPermissions.
            mFullCallback.onGranted(new ArrayList<>(mPermissions));
            return;
        }
        // Denied forever: asked before, and the platform would no longer show a rationale.
        Activity activity = EnGMCore.getMainAct();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : denied) {
            // For example, if CAMERA was asked earlier in this process and the platform no longer
            // offers a rationale, it is denied forever. A permission never asked is not denied
            // forever, even though the rationale check also returns false before the first
            // request. Below Android M the list stays empty.
            if (REQUESTED.contains(permission) && activity != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !activity.shouldShowRequestPermissionRationale(permission)) {
                deniedForever.add(permission);
            }
        }
        mFullCallback.onDenied(deniedForever, denied);
    }

    private List<String> getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            // This uses the application context from Utils, so the check works even when no
            // activity is available.
            if (ContextCompat.checkSelfPermission(Utils.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void addOnce(String permission) {
        if (!mPermissions.contains(permission)) {
            mPermissions.add(permission);
        }
    }

    public interface OnRationaleListener {

        /**
         * Implementations show their own explanation and then answer through shouldRequest.
         */
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            /**
             * true asks the platform; false reports the permissions as denied.
             */
            void again(boolean again);
        }
    }

    public interface FullCallback {

        /**
         * granted is every permission of this request, in the order they were added.
         */
        void onGranted(List<String> granted);

        /**
         * denied holds every permission not granted; deniedForever the part of it the platform
         * will no longer ask for.
         */
        void onDenied(List<String> deniedForever, List<String> denied);
    }
}
