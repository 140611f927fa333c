// Stand-in for the maker's AesPreferences library (not published): typed values kept in one plain SharedPreferences file.
package com.ixrivia.aespreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static access to one preferences file. The password is taken and not used: values are stored
 * as they are.
 */
public final class AesPrefs {

    /** ALL logs every value put. */
    public enum LogMode { ALL }

    private static final String LAUNCH_COUNTER = "launch_counter";

    private static SharedPreferences prefs;
    private static LogMode logMode;

    private AesPrefs() {
    }

    /**
     * Opens the file and counts this start of the app (the application calls it once per start).
     */
    public static void init(Context context, String fileName, String password, LogMode mode) {
        prefs = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
        logMode = mode;
        putInt(LAUNCH_COUNTER, getLaunchCounter() + 1);
    }

    public static int getLaunchCounter() {
        return prefs.getInt(LAUNCH_COUNTER, 0);
    }

    public static String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void put(String key, String value) {
        log(key, value);
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        log(key, value);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        log(key, value);
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        log(key, value);
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Doubles are kept as the long of their bits, since SharedPreferences has no double.
     */
    public static double getDouble(String key, double defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return Double.longBitsToDouble(prefs.getLong(key, 0L));
    }

    public static void putDouble(String key, double value) {
        log(key, value);
        prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    private static void log(String key, Object value) {
        if (logMode == LogMode.ALL) {
            Log.d("AesPrefs", "put " + key + " = " + value);
        }
    }
}
