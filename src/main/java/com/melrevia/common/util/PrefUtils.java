/*
 * Reads and writes typed values in one private SharedPreferences file named APP_FLAG, obtained
 * from CommonManager.application on every call. When that application is null, writes are silently
 * dropped and reads return fixed fallbacks instead of the caller's default.
 */
package com.melrevia.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melrevia.common.CommonManager;

public class PrefUtils {

    private static SharedPreferences getPrefs() {
        Application application = CommonManager.application;
        if (application != null) {
            // The file is looked up again on each call; no instance is cached here.
            return application.getSharedPreferences("APP_FLAG",
                    Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor e = settings.edit();
            e.putString(key, value);
            // commit writes synchronously, and its success result is ignored.
            e.commit();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            return settings.getString(key, defValue);
        }
        // Without an application this returns null, not defValue.
        return null;
    }

    public static String getString(String key) {
        if (getPrefs() != null) {
            // A missing key reads as the empty string, while a missing application reads as null.
            return getPrefs().getString(key, "");
        }
        return null;
    }

    public static void putBoolean(String key, boolean value) {
        if (getPrefs() != null) {
            SharedPreferences.Editor e = getPrefs().edit();
            e.putBoolean(key, value);
            e.commit();
        }
    }

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            return settings.getBoolean(key, defValue);
        }
        // The fallback is false regardless of defValue; getInt, getFloat and getLong below
        // likewise fall back to zero.
        return false;
    }

    public static int getInt(String key, int defValue) {
        if (getPrefs() != null) {
            return getPrefs().getInt(key, defValue);
        }
        return 0;
    }

    public static void putInt(String key, int value) {
        SharedPreferences settings = getPrefs();
        if (settings != null) {
            SharedPreferences.Editor e = settings.edit();
            e.putInt(key, value);
            e.commit();
        }
    }

    public static float getFloat(String key, float defValue) {
        if (getPrefs() != null) {
            return getPrefs().getFloat(key, defValue);
        }
        return 0;
    }

    /**
     * The primitive long from getLong is boxed into the Long return value.
     */
    public static Long getLong(String key, long defValue) {
        if (getPrefs() != null) {
            return getPrefs().getLong(key, defValue);
        }
        return 0L;
    }

    public static void putFloat(String key, float value) {
        if (getPrefs() != null) {
            SharedPreferences.Editor e = getPrefs().edit();
            e.putFloat(key, value);
            e.commit();
        }
    }

    public static void putLong(String key, long value) {
        if (getPrefs() != null) {
            SharedPreferences.Editor e = getPrefs().edit();
            e.putLong(key, value);
            e.commit();
        }
    }
}
