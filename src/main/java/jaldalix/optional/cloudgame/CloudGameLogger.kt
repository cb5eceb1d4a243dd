/*
 * Sends log calls either to Android logcat or to ALogger. The choice is made once, by whether the
 * host's package channel equals "cloud_game". Every level method checks the same cached flag. The
 * info, warn and error names forward to the three-argument i, w and e overloads.
 */
package jaldalix.optional.cloudgame

import android.util.Log
import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object CloudGameLogger {

    // 云游戏渠道包直接输出到 logcat，其他情况输出到 ALog
    private val isCloudGameApp: Boolean by lazy {
        // Throws if the registered service is not a GBCommonApi.
        ServiceManager.getService(GBCommonApi::class.java).getPackageChannel() == "cloud_game"
    }

    /**
     * Reading the flag here forces the lazy channel lookup to run when the object is first
     * initialised rather than on the first log call. It also records the chosen sink in logcat
     * under the tag CloudGameLog.
     */
    init {
        Log.i("CloudGameLog", "isCloudGameApp $isCloudGameApp")
    }

    /**
     * Throwable defaults to null, and a null throwable is handed unchanged to Log or ALogger.
     */
    fun info(tag: String, msg: String, throwable: Throwable? = null) = i(tag, msg, throwable)

    fun warn(tag: String, msg: String, throwable: Throwable? = null) = w(tag, msg, throwable)

    fun error(tag: String, msg: String, throwable: Throwable? = null) = e(tag, msg, throwable)

    /**
     * Example: with channel "cloud_game" this goes to android.util.Log.i. With any other channel,
     * including a different case such as "Cloud_Game", it goes to ALogger.i, since the string
     * comparison is exact.
     */
    fun i(tag: String, msg: String) {
        if (isCloudGameApp) {
            android.util.Log.i(tag, msg)
        } else {
            ALogger.i(tag, msg)
        }
    }

    fun i(tag: String, msg: String, throwable: Throwable?) {
        if (isCloudGameApp) {
            android.util.Log.i(tag, msg, throwable)
        } else {
            ALogger.i(tag, msg, throwable)
        }
    }

    /**
     * Debug and verbose have only two-argument forms, so a throwable cannot be attached at these
     * levels.
     */
    fun d(tag: String, msg: String) {
        if (isCloudGameApp) {
            android.util.Log.d(tag, msg)
        } else {
            ALogger.d(tag, msg)
        }
    }

    fun v(tag: String, msg: String) {
        if (isCloudGameApp) {
            android.util.Log.v(tag, msg)
        } else {
            ALogger.v(tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
        if (isCloudGameApp) {
            android.util.Log.w(tag, msg)
        } else {
            ALogger.w(tag, msg)
        }
    }

    fun w(tag: String, msg: String, throwable: Throwable?) {
        if (isCloudGameApp) {
            android.util.Log.w(tag, msg, throwable)
        } else {
            ALogger.w(tag, msg, throwable)
        }
    }

    fun e(tag: String, msg: String) {
        if (isCloudGameApp) {
            android.util.Log.e(tag, msg)
        } else {
            ALogger.e(tag, msg)
        }
    }

    fun e(tag: String, msg: String, throwable: Throwable?) {
        if (isCloudGameApp) {
            android.util.Log.e(tag, msg, throwable)
        } else {
            ALogger.e(tag, msg, throwable)
        }
    }
}
