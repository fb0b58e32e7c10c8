package com.valvora.BSPBooks.util;

/**
 * The app's log, over android.util.Log.
 */
public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
