// Stand-in for the host's logging utility: the calls go to android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Whether debug logs are on, as android.util.Log is set for the tag "Logger". */
    public static boolean debug() {
        return Log.isLoggable("Logger", Log.DEBUG);
    }
}
