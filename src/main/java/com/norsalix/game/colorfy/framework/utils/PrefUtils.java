/*
 * Reads and writes single typed values in shared preferences, looking the preferences up from the
 * app context on every call instead of keeping a reference. Every put uses apply(), so the new
 * value is visible to the next get at once while the disk write runs in the background without
 * reporting failure.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ihs.app.framework.AppContext;

/**
 * Static access to shared preferences. Two-argument forms use the default preferences; the
 * three-argument forms take the preference file name first.
 */
public class PrefUtils {

    /**
     * The default preferences are a file of their own, so a key put here is not seen by the
     * file-name forms.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
    }

    /**
     * MODE_PRIVATE restricts the file to this app; a file name not yet used starts empty, so every
     * get returns its default.
     */
    private static SharedPreferences prefs(String file) {
        return AppContext.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean defValue) {
        return prefs(file).getBoolean(key, defValue);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }

    public static int getInt(String file, String key, int defValue) {
        return prefs(file).getInt(key, defValue);
    }

    public static void putInt(String file, String key, int value) {
        prefs(file).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key saved under another type throws ClassCastException, for example getLong on a
     * value stored by putInt.
     */
    public static long getLong(String file, String key, long defValue) {
        return prefs(file).getLong(key, defValue);
    }

    public static void putLong(String file, String key, long value) {
        prefs(file).edit().putLong(key, value).apply();
    }

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }
}
