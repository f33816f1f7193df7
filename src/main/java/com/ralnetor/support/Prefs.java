/*
 * Gives static access to the app's default SharedPreferences for int, long and boolean values.
 * setContext must be called before the first get or put. Each method lazily fetches the
 * preferences from the stored context and caches them in a static field that all methods share.
 * Writes use apply, so the in-memory value changes at once while the disk write happens
 * asynchronously.
 */
package com.ralnetor.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    private static SharedPreferences preferences;
    private static Context context;

    /**
     * The context is read only on the first get or put. Calling this after the cache is filled has
     * no effect.
     */
    public static void setContext(Context appContext){
        context = appContext;
    }

    public static void putInt(String key, int value) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (preferences == null)
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

}
