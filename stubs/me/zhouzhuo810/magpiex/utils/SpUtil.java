// Stand-in for the helper library's preference helper: the app's default SharedPreferences.
package me.zhouzhuo810.magpiex.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SpUtil {

    private static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtil.getContext());
    }

    public static boolean getBoolean(String k, boolean def) {
        return sp().getBoolean(k, def);
    }

    public static int getInt(String k, int def) {
        return sp().getInt(k, def);
    }

    public static float getFloat(String k, float def) {
        return sp().getFloat(k, def);
    }

    public static String getString(String k) {
        return sp().getString(k, null);
    }

    public static String getString(String k, String def) {
        return sp().getString(k, def);
    }

    public static void putBoolean(String k, boolean v) {
        sp().edit().putBoolean(k, v).apply();
    }

    public static void putInt(String k, int v) {
        sp().edit().putInt(k, v).apply();
    }

    public static void putFloat(String k, float v) {
        sp().edit().putFloat(k, v).apply();
    }

    public static void putLong(String k, long v) {
        sp().edit().putLong(k, v).apply();
    }

    public static void putString(String k, String v) {
        sp().edit().putString(k, v).apply();
    }
}
