/*
 * Runs cloud game SDK start-up as an init interceptor. intercept starts environment init, and
 * InitEnvCallback handles that result. When running in the cloud, InitEnvCallback goes on to cloud
 * scene init, whose callback runs the follow-up work. The caller's callback is answered after env
 * init when not in the cloud or when pre-start is enabled, and otherwise after scene init. With
 * pre-start on and a successful scene init, the shared CdLatch is counted down instead. Both
 * stages report durations measured from the same start time.
 */
package jaldalix.optional.cloudgame

import android.app.Activity
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameServiceImpl
import kotlin.jvm.functions.Function2
import org.json.JSONObject

class CloudGameInitInterceptor(private val latch: CdLatch) : InitInterceptor {


    /**
     * Carries the interceptor, the caller's callback and the start time so that both init stages
     * can reach them.
     */
    private class InitEnvCallback(
        private val outer: CloudGameInitInterceptor,
        private val callback: Function2<Boolean, @ParameterName(name = "msg") String, Unit>,
        private val startTime: Long,
    ) : InitCallBack {
        override fun onResult(result: Result) {
            // Runs before the cloud check, so the core data service receives the flag even outside
            // the cloud.
            outer.injectIsRunningCloudToOsdk()
            if (result == Result.NOT_IN_CLOUD) {
                CloudGameLogger.i(TAG, "cg intercept not in cloud return!")
                // Outside the cloud the caller is told success (true) whatever the env result, and
                // no scene init follows.
                callback.invoke(true, result.message)
                return
            }
            // if in cloud continue to init
            outer.reportPreStartSupport()
            // pre start
            if (CloudPreStartConfig.isCloudPreStartEnabled()) {
                // With pre-start enabled the caller is answered here with the env result; if scene
                // init then fails, the else branch below answers again with the scene result.
                callback(result.isSuccess, result.message)
            }
            CloudGameLogger.i(TAG, "initCloudScene_start preStart enable = ${CloudPreStartConfig.isCloudPreStartEnabled()}")
            // init cloud scene
            ByteCloudGameSdk.inst().initCloudScene(appId, object : InitCallBack {
                override fun onResult(result: Result) {
                    outer.onInitCloudScene()
                    // With pre-start on and scene init succeeding, only the latch is released.
                    // Otherwise callback receives the scene result.
                    if (CloudPreStartConfig.isCloudPreStartEnabled() && result.isSuccess) {
                        // if pre start && init cloud success, count down latch
                        outer.getInitLatch().countDown(CloudGameServiceImpl.LATCH_TAG_GAME_SDK_INIT)
                    } else {
                        callback(result.isSuccess, result.message)
                    }
                    // send msg to xPlay
                    outer.sendInitMsgToXplay()
                    // monitor
                    val duration = System.currentTimeMillis() - startTime
                    // This duration also counts from the intercept start, so it includes the env
                    // stage.
                    CloudGameMonitor.reportInitWithDuration(CloudGameMonitor.STAGE_INIT_CLOUD_SCENE, result.isSuccess, result.toString(), duration)
                }
            })
            // Taken once initCloudScene has been called, not when the scene result arrives.
            val duration = System.currentTimeMillis() - startTime
            CloudGameMonitor.reportInitWithDuration(CloudGameMonitor.STAGE_INIT_ENV, result.isSuccess, result.toString(), duration)
        }
    }

    override fun intercept(activity: Activity, callback: Function2<Boolean, @ParameterName(name = "msg") String, Unit>) {
        // Set before initEnv so the SDK can use the proxy; it may be null if the ws channel
        // service gave none.
        ByteCloudGameSdk.setWsChannelProxy(WsChannelProxyManager.wsChannelProxy)
        // nanoTime keeps each call distinct; e.g. appId 123 gives a value like "123 _ 456789",
        // spaces included.
        val sceneId = "$appId _ ${System.nanoTime()}"
        val startTime = System.currentTimeMillis()
        // init env
        CloudGameLogger.i(TAG, "cg intercept start")
        ByteCloudGameSdk.inst().initEnv(
            activity.applicationContext,
            sceneId,
            InitEnvCallback(this, callback, startTime))
    }
    /**
     * Passes the isRunningCloud flag of the cloud game SDK to the core data service.
     */
    private fun injectIsRunningCloudToOsdk() {
        val isRunningCloud = ByteCloudGameSdk.inst().isRunningCloud
        CloudGameLogger.i(TAG, "injectIsRunningCloudToOsdk isRunningCloud = $isRunningCloud")
        ServiceManager.getService(ICoreDataService::class.java).setRunningCloud(isRunningCloud)
    }

    /**
     * 上报是否支持云游提前start
     */
    private fun reportPreStartSupport() {
        val map = hashMapOf<String, Any>()
        // Stored as 1 or 0 in the common monitor params, while is_cloud_game_init is set to 0
        // here.
        map["cg_support_pre_start"] = if (CloudPreStartConfig.isCloudPreStartEnabled()) 1 else 0
        map["is_cloud_game_init"] = 0
        MonitorHelper.putCommonParams(map)
    }

    /**
     * Follow-up work after the cloud scene is initialised; errors are only logged.
     */
    private fun onInitCloudScene() {
        // A Throwable from any step skips the remaining steps but is only logged, so the latch or
        // callback handling after this call still runs.
        try {
            PreSplashApiManager.init()
            CloudEventImpl.initCloudEventEnvPre()
            DeviceInfoProvider.prefetchDeviceInfo()
            CloudEventImpl.reportCloudGameLaunch()
        } catch (e: Throwable) {
            CloudGameLogger.e(TAG, "onInitCloudScene error", e)
        }
    }


    /**
     * 给xPlay发送初始化完成消息
     */
    private fun sendInitMsgToXplay() {
        val data = JSONObject().apply {
            put("action", "init_from_gameCPSDK")
        }.toString()
        // Sent after every scene init result, whether it succeeded or not.
        val msgId = CustomMessageManager.sendRawMessage(data)
        CloudGameLogger.i(TAG, "sendInitMsgToXplay msgId = $msgId")
    }

    fun getInitLatch(): CdLatch {
        return latch
    }

    companion object {
        private const val TAG = "InitInterceptor"
        /**
         * A getter, so the app id is read from the core data service on each access.
         */
        private val appId: String get() = ServiceManager.getService(ICoreDataService::class.java).config.appId
    }
}
