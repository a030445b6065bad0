/*
 * Maps a resource name to its generated int id for one of four resource types. All four go through
 * getResId, which asks the context's Resources for that name in the context's own package. Android
 * returns 0 when no resource of that name and type exists.
 */
package com.en.gm.x.utils.base;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package.
 */
public class ResUtil {

    public static int getStringID(String name, Context context) {
        return getResId(name, "string", context);
    }

    public static int getLayoutID(String name, Context context) {
        return getResId(name, "layout", context);
    }

    public static int getID(String name, Context context) {
        return getResId(name, "id", context);
    }

    public static int getDrawableID(String name, Context context) {
        return getResId(name, "drawable", context);
    }

    private static int getResId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
