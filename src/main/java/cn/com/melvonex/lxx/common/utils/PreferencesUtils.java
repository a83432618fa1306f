/*
 * Reads and writes single values in private SharedPreferences files. Every call opens the file by
 * the name the caller passes, so the caller decides which file each key lives in. Getters return
 * the caller's default when the key is absent. Setters write one key and commit it before
 * returning.
 */
package cn.com.melvonex.lxx.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helpers; each file name is its own preference file.
 */
public class PreferencesUtils {

    /**
     * A default file name for callers to pass; none of the methods here read it, since each takes
     * the file name as an argument.
     */
    public static final String PREFERENCE_NAME = "lxx_preference";

    public static boolean getPreference(Context context, String fileName, String key, boolean defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static String getPreference(Context context, String fileName, String key, String defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static long getPreference(Context context, String fileName, String key, long defValue) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defValue);
    }

    public static void setPreferences(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit() writes to disk synchronously, so it blocks the calling thread until the write
        // finishes.
        editor.commit();
    }

    public static void setPreferences(Context context, String fileName, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setPreferences(Context context, String fileName, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
