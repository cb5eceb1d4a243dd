/*
 * Flushes buffered AppLog events right away and again after a fixed delay on the main thread. Each
 * flush passes both a host IAppLogService call and a direct AppLog call to
 * CloudEventImpl.callHostOrFallback.
 */
package jaldalix.optional.cloudgame

import android.os.Handler
import android.os.Looper
import com.bytedance.applog.AppLog
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

object AppLogUtil {

    private const val TAG = "AppLogUtil"

    private const val FLUSH_DELAY_MS = 10000L // 10s

    /**
     * The service is looked up on first access, so ServiceManager is queried only when a flush
     * lambda actually reads it.
     */
    private val appLogService: IAppLogService by lazy {
        ServiceManager.getService(IAppLogService::class.java)
    }

    /**
     * 立即flush，并设置延时10s再flush一次
     */
    fun scheduleDelayedFlush() {
        flush()
        // The delayed flush runs on the main thread whatever thread called this. Each call posts
        // its own runnable, so calls 3 s apart give delayed flushes at 10 s and 13 s.
        Handler(Looper.getMainLooper())
            .postDelayed({
                CloudGameLogger.i(TAG, "reflush after 10 seconds")
                flush()
            }, FLUSH_DELAY_MS)
    }

    /**
     * 刷新appLog日志
     */
    private fun flush() {
        CloudEventImpl.callHostOrFallback(
            { appLogService.flush() },
            { AppLog.flush() }
        )
    }
}
