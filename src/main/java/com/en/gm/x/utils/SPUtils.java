/*
 * Caches one SPUtils per preferences name, so getInstance("game") always returns the same object.
 * The object keeps only the name and opens the file through Utils.getContext at each read or
 * write, which throws NullPointerException if Utils.init has not run by then. Writes use apply,
 * except the boolean put with commit true.
 */
package com.en.gm.x.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * One SharedPreferences file per name. The file is looked up through the application context at
 * each use, so an instance may be created before Utils.init.
 */
public final class SPUtils {

    /**
     * Guarded by its own lock in getInstance; entries are never removed.
     */
    private static final Map<String, SPUtils> INSTANCES = new HashMap<>();

    private final String mName;

    private SPUtils(String name) {
        mName = name;
    }

    public static SPUtils getInstance(String name) {
        synchronized (INSTANCES) {
            SPUtils instance = INSTANCES.get(name);
            if (instance == null) {
                instance = new SPUtils(name);
                INSTANCES.put(name, instance);
            }
            return instance;
        }
    }

    /**
     * The platform keeps one SharedPreferences instance per file name, so calling this on every
     * access does not reread the disk.
     */
    private SharedPreferences sp() {
        return Utils.getContext().getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        put(key, value, false);
    }

    /**
     * commit writes to disk before returning; otherwise the write is applied asynchronously.
     */
    public void put(String key, boolean value, boolean commit) {
        SharedPreferences.Editor editor = sp().edit().putBoolean(key, value);
        if (commit) {
            // commit blocks the calling thread until the write finishes.
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /**
     * "" when absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        // The default passes straight through, so getString(key, null) can tell an absent key from
        // an empty value.
        return sp().getString(key, defaultValue);
    }

    /**
     * false when absent.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }

    /**
     * -1 when absent, so an unsaved position can be told apart from 0.
     */
    public int getInt(String key) {
        // A key stored with another type makes getInt throw ClassCastException.
        return sp().getInt(key, -1);
    }
}
