/*
 * Static debug logger shared by the whole process: the DEBUG flag starts from the SDK BuildConfig
 * value and can be flipped at runtime with setDebug, and each setListener call replaces the single
 * listener slot. Each of d, w and e hands the raw line to the listener first, then writes it to
 * logcat with the current thread's description appended.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

import com.bytedance.game.common.xplaymsgsdk.BuildConfig;

import com.volcengine.zeus.transform.ZeusTransformUtils;

// Logs only while debug is enabled, forwarding each line to the listener if one is set.
public class ByteLogger {
    public static final String TAG = "ByteMsg";
    private static boolean DEBUG = BuildConfig.DEBUG;
    private static LogListener listener = null;

    public static void d(String logLine) {
        if (DEBUG) {
            if (listener != null) {
                listener.onDebug(TAG, logLine);
            }
            // The listener gets the line without the thread suffix; only the logcat output carries
            // it, e.g. "connected[Thread[main,5,main]]".
            Log.d(TAG, logLine + "[" + Thread.currentThread() + "]");
        }
    }

    public static void w(String logLine) {
        if (DEBUG) {
            if (listener != null) {
                listener.onWarn(TAG, logLine);
            }
            Log.w(TAG, logLine + "[" + Thread.currentThread() + "]");
        }
    }

    public static void e(String logLine) {
        if (DEBUG) {
            if (listener != null) {
                listener.onError(TAG, logLine);
            }
            Log.e(TAG, logLine + "[" + Thread.currentThread() + "]");
        }
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setListener(LogListener callback) {
        listener = (LogListener) ZeusTransformUtils.wrapperContextForParams(callback, LogListener.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Of these six methods, ByteLogger calls only onDebug, onWarn and the two-argument onError.
     */
    public static interface LogListener {
        void onVerbose(String tag, String message);
        void onDebug(String tag, String message);
        void onInfo(String tag, String message);
        void onWarn(String tag, String message);
        void onError(String tag, String message);
        void onError(String tag, String message, Throwable throwable);
    }
}
