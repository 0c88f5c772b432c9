/*
 * from opens the named file in private mode and wraps it; each getter returns its default when the
 * key is absent.
 */
package com.privetra.cheetah.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file; writes are applied asynchronously.
 */
public class SharedPrefHelper {

    private final SharedPreferences prefs;

    private SharedPrefHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Every caller names its file in from(), so no default name is kept.
     */
    public static void init(String name) {
    }

    public static SharedPrefHelper from(Context context, String name) {
        return new SharedPrefHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public long getLong(String key, long def) {
        // Reading a key stored under another type throws ClassCastException.
        return prefs.getLong(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void put(String key, String value) {
        // Each put opens its own editor; apply updates the in-memory values at once, so reads
        // through this helper see them, and writes to disk later.
        prefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
