/*
 * Singleton whose getters return the key they are given; for example, getLayoutStr("l_1") returns
 * "l_1". init stores the application context rather than the one passed in, so the singleton never
 * holds an Activity.
 */
package com.en.gm.x.utils;

import android.content.Context;

/**
 * Maps the keys the SDK passes ("l_1", "id_4", "str_14", "icon_e_open") to resource names. Each
 * key is handed through unchanged as the resource name.
 */
public class ResUtils {

    private static final ResUtils INSTANCE = new ResUtils();

    private Context mContext;

    private ResUtils() {
    }

    public static ResUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getStr(String key) {
        return key;
    }

    public String getLayoutStr(String key) {
        return key;
    }

    public String getIdStr(String key) {
        return key;
    }

    public String getIconStr(String key) {
        return key;
    }
}
