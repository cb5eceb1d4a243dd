/*
 * Reports play time for a logged-in cloud game user at a fixed interval and reacts to the
 * anti-addiction verdict the server returns. startHealthPolling registers the helper for app
 * lifecycle callbacks and starts a Timer. On each tick the Timer posts the update-time request
 * when anti-addiction is needed and CloudGameHealthManager.isCooperationModeOne() is false. It
 * also reports a play session whenever an open id and an access token are present. Going to the
 * background cancels the timer and coming back restarts it, while a remind or limit verdict stops
 * polling and opens the health screen.
 */
package jaldalix.optional.cloudgame

import android.content.Intent
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.net.ICloudGameHealthApi
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity
import jaldalix.android.arch.lifecycle.Observer
import java.text.DecimalFormat
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.UUID

class HealthPollingHelper(
    cloudGameLoginData: CloudGameLoginResponse.LoginResponseData
) : AppLifecycleManager.LifecycleAdapter() {

    private var healthTimer: Timer? = null
    /**
     * Read from config once, on first use, and reused after that; it is both the timer period in
     * seconds and the duration sent with each report.
     */
    private val scheduleDuration: Lazy<Int> = lazy { CloudTeamplayConfig.load().healthInterval }

    /**
     * Read on every tick, so updateLoginData swaps the credentials the next request uses without
     * restarting the timer.
     */
    var loginData: CloudGameLoginResponse.LoginResponseData = cloudGameLoginData

    fun updateLoginData(data: CloudGameLoginResponse.LoginResponseData) {
        loginData = data
    }

    private val scheduleDurationInternal: Int
        get() = scheduleDuration.value

    companion object {
        private const val TAG = "HealthPollingHelper"
        private const val GMS_API_BASE_URL = "https://gms-api.example/"
    }

    private fun createHealthApi(): ICloudGameHealthApi {
        val baseService = ServiceManager.getService(IRetrofitService::class.java)
        // The host's setting wins; without one the polling goes to the default base.
        val baseUrl = NetworkSettingsConfig.getInstance().gmsApiDomain.ifEmpty { GMS_API_BASE_URL }
        return baseService.getRetrofit(baseUrl).create(ICloudGameHealthApi::class.java)
    }

    override fun enterForeground() {
        CloudGameLogger.i(TAG, "enterForeground call")
        startHealthPolling()
    }

    /**
     * Only the timer stops here; the lifecycle listener stays registered so that enterForeground
     * can restart polling.
     */
    override fun enterBackground() {
        CloudGameLogger.i(TAG, "enterBackground call")
        healthTimer?.cancel()
        healthTimer = null
    }

    /**
     * Unlike enterBackground, this also unregisters the lifecycle listener, so polling does not
     * come back on the next foreground until startHealthPolling is called again.
     */
    fun stopHealthPolling() {
        CloudGameLogger.i(TAG, "stopReportPlaySession call")
        healthTimer?.cancel()
        healthTimer = null
        AppLifecycleManager.getInstance().unregisterLifecycleListener(this)
    }

    fun startHealthPolling() {
        CloudGameLogger.i(TAG, "startHealthPolling scheduleDuration=$scheduleDurationInternal")
        AppLifecycleManager.getInstance().unregisterLifecycleListener(this)
        AppLifecycleManager.getInstance().registerLifecycleListener(this)
        // The previous timer is cancelled as the new one takes its place, so only one timer keeps
        // ticking after this call.
        val originHealthTimer = healthTimer
        healthTimer = Timer().also {
            originHealthTimer?.cancel()
            // The first tick comes after 10 s, then one every scheduleDuration seconds; with 60
            // the ticks fall at roughly 10 s, 70 s and 130 s. Timer.schedule rejects a zero or
            // negative period, so the interval must be positive.
            it.schedule(object : TimerTask() {
                override fun run() {
                    val isCooperationModeOne = CloudGameHealthManager.isCooperationModeOne()
                    val needAnti = loginData.isNeedAntiAddiction
                    CloudGameLogger.i(TAG, "healthPollingTimer schedule isCooperationModeOne = $isCooperationModeOne needAnti = $needAnti")
                    if (!isCooperationModeOne && needAnti) {
                        try {
                            CloudGameLogger.i(TAG, "startHealthPolling call duration=$scheduleDurationInternal")
                            val openId = loginData.sdkOpenId
                            val accessToken = loginData.accessToken
                            val param = HashMap<String, String>()
                            param["app_id"] = ServiceManager.getService(ICoreDataService::class.java).getConfig().appId
                            param["source"] = "3"
                            param["platform_id"] = "2"
                            // A new random seq_id on every tick gives each report its own
                            // identifier.
                            param["seq_id"] = UUID.randomUUID().toString()
                            param["open_id"] = openId
                            param["access_token"] = accessToken
                            param["duration"] = "$scheduleDurationInternal"
                            // A new API is built on every tick, so a change to the host's domain
                            // setting takes effect from the next tick.
                            createHealthApi().updateTime(param).observeForever(object : Observer<ApiResponse<CloudGameHealthResponse>> {
                                override fun onChanged(response: ApiResponse<CloudGameHealthResponse>?) {
                                    handleResponse(response)
                                }

                                private fun handleResponse(response: ApiResponse<CloudGameHealthResponse>?) {
                                    val healthResponse = response?.body
                                    val healthData = healthResponse?.data
                                    // All five checks must pass: a response, a successful HTTP
                                    // result, a body, a successful business code and a data block;
                                    // anything else is only logged.
                                    if (response != null && response.isSuccessful && healthResponse != null && healthResponse.isSuccess && healthData != null) {
                                        handleHealthResult(healthData)
                                    } else {
                                        CloudGameLogger.i(TAG, "startHealthPolling updateTime failed")
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            // Exceptions from building or sending the request are caught here,
                            // because an uncaught exception in a TimerTask would end the timer
                            // thread and every later tick.
                            CloudGameLogger.e(TAG, "startHealthPolling call exception=${e.message}")
                        }
                    }
                    // The play-session report is separate from the health check and runs on every
                    // tick that has both an open id and an access token, even when the health
                    // check was skipped.
                    if (!loginData.sdkOpenId.isNullOrEmpty() && !loginData.accessToken.isNullOrEmpty()) {
                        CloudEventImpl.reportPlaySession(scheduleDurationInternal)
                    }
                }
            }, 10 * 1000L, 1000L * scheduleDurationInternal)
        }
    }

    private fun handleHealthResult(data: CloudGameHealthResponse.CloudGameHealthData) {
        // The health screen needs a foreground activity to launch from; without one the verdict is
        // dropped and polling goes on.
        val activity = ActivityLifecycleManager.getInstance().topActivity
        if (activity == null) {
            CloudGameLogger.e(TAG, "handleHealthResult but activity=null operation=${data.operation}")
            return
        }
        CloudGameLogger.i(TAG, "handleHealthResult call operation=${data.operation}")
        when (data.operation) {
            CloudGameHealthResponse.OPERATION_REMIND -> {
                // maxTime, taken as seconds, is shown in hours: 7200 gives "2" and 5400 gives
                // "1.5", while zero falls back to "1".
                val exitTimeNode: String = if (data.maxTime != 0) {
                    if (data.maxTime % 3600 == 0) {
                        "${data.maxTime / 3600}"
                    } else {
                        DecimalFormat("0.0").format((data.maxTime / 3600f).toDouble())
                    }
                } else {
                    "1"
                }
                // Polling stops before the screen opens, so no further ticks run while it is
                // shown.
                stopHealthPolling()
                val intent = Intent(activity, CloudGameHealthActivity::class.java)
                // CLEAR_TOP together with SINGLE_TOP brings back a health screen that is already
                // open instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra(CloudGameHealthActivity.EXIT_TIME_NODE_KEY, exitTimeNode)
                intent.putExtra(CloudGameHealthActivity.HEALTH_TYPE_KEY, CloudGameHealthActivity.TYPE_REMINDER)
                activity.startActivity(intent)
            }
            CloudGameHealthResponse.OPERATION_LIMIT -> {
                // A limit verdict also stops polling and opens the same screen, but with no time
                // node.
                stopHealthPolling()
                val intent = Intent(activity, CloudGameHealthActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra(CloudGameHealthActivity.HEALTH_TYPE_KEY, CloudGameHealthActivity.TYPE_LIMIT)
                activity.startActivity(intent)
            }
            else -> {
            }
        }
    }
}
