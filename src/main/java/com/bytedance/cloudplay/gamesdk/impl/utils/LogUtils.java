/*
 * Thin static wrappers over android.util.Log, so every SDK log line goes through one place with
 * the tag passed as given.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.util.Log;

/**
 * The SDK's log calls, written to the Android log. A null message is logged as "null".
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
