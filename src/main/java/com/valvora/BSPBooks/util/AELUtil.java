/*
 * Reads and writes one private SharedPreferences file through String and int overloads, and builds
 * a path under the app's internal files directory. Each call looks the file up again by name.
 */
package com.valvora.BSPBooks.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * The app's settings, kept in its SharedPreferences, and its storage paths.
 */
public class AELUtil {

    private static final String PREFERENCES = "BSPBooks";

    private static SharedPreferences preferences(Context context) {
        // Every method uses this one name, so a key written by one is seen by all; MODE_PRIVATE
        // keeps the file to this app.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static int getPreference(Context context, String key, int defaultValue) {
        // getInt throws ClassCastException when the key holds a String, so a key must keep one
        // type across both overloads.
        return preferences(context).getInt(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Where the recommended profiles are stored, in the app's own storage.
     */
    public static String getStoragePathRecommend(Context context) {
        // Only the path is built; the directory is not created here.
        return new File(context.getFilesDir(), "recommend").getPath();
    }
}
