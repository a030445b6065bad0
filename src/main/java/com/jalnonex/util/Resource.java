/*
 * Same lookup as ResUtil with the type passed in; for example, type "layout" and name "main" looks
 * up R.layout.main.
 */
package com.jalnonex.util;

import android.content.Context;

/**
 * Looks up a resource id by type and name in the app's own package; 0 when there is none.
 */
public class Resource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
