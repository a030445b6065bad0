/*
 * Reads the Build constants and trims surrounding whitespace. A null value becomes "", so callers
 * can use the result as text without checks.
 */
package com.en.gm.x.utils;

import android.os.Build;

/**
 * Device model and manufacturer as the system reports them.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    public static String getModel() {
        String model = Build.MODEL;
        return model == null ? "" : model.trim();
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        return manufacturer == null ? "" : manufacturer.trim();
    }
}
