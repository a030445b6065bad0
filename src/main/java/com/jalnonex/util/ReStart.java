/*
 * One static call builds the package's launch intent and hands it to AlarmManager wrapped in a
 * PendingIntent. It then kills the current process, so the alarm starts a fresh one.
 */
package com.jalnonex.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the app: the launch activity is scheduled with AlarmManager and the process ends.
 */
public class ReStart {

    /**
     * Schedules the app's launch intent delayMs from now, then ends the process at once.
     */
    public static void restartAPP(Context context, long delayMs) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // CLEAR_TASK together with NEW_TASK starts the activity in a new task and drops any
        // activities left from before.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        // CANCEL_CURRENT replaces an earlier pending restart with request code 0, so only the
        // latest delay takes effect. FLAG_IMMUTABLE is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC counts wall-clock time and does not wake the device, so the launch may wait until
        // the device is awake.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + delayMs, pendingIntent);

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
