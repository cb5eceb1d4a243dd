/*
 * Process-wide debug logging and the on-screen debug float. The static d and e methods feed the
 * shared dispatcher whatever enable says, while init, reached through the singleton, opens the
 * float only when enabled.
 */
package com.bytedance.cloudplay.gamesdk.debug;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.cloudplay.gamesdk.pack.BuildConfig;

import jaldalix.optional.cloudgame.DebugToolFloatView;
import jaldalix.optional.cloudgame.LogDispatcher;

/**
 * The SDK's debug log: d and e go to logcat and to logger, whose records the debug float shows.
 * The float is off unless enabled (debug builds start enabled).
 */
public class DebugTool {
    /**
     * Static and shared, so records from every thread reach one dispatcher and whichever view
     * listens to it.
     */
    public static final LogDispatcher logger = new LogDispatcher();

    private static final DebugTool INSTANCE = new DebugTool();

    /**
     * Volatile, so a setEnable on one thread is seen by an init on another.
     */
    private volatile boolean enable = BuildConfig.DEBUG;
    /**
     * Read and written only inside init's main-thread runnable, so its null check sees every
     * earlier assignment.
     */
    private DebugToolFloatView floatView;

    public static DebugTool inst() {
        return INSTANCE;
    }

    /** Takes effect at the next init. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Puts the float, as its icon, in an overlay window (needs SYSTEM_ALERT_WINDOW). Once only. */
    public void init(Context context) {
        if (!enable) {
            return;
        }
        Runnable open = () -> {
            if (floatView == null) {
                floatView = new DebugToolFloatView(context);
                floatView.attach(context);
            }
        };
        // On the main thread this runs at once. From any other thread it is posted, so the view is
        // always created on the main thread, possibly after init has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            open.run();
        } else {
            new Handler(Looper.getMainLooper()).post(open);
        }
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        logger.log(LogDispatcher.LEVEL_DEBUG, tag, msg);
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        logger.append(LogDispatcher.LEVEL_ERROR, tag, msg, tr);
    }
}
