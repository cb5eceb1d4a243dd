/*
 * Implements the game-side cloud SDK API as a single object that ties together a CloudGameManager
 * message channel, monitoring, debug and mock tools, and feature scenes. init keeps the
 * application context, starts the crash, debug and mock tools, then starts msgSdk with a
 * CloudSceneInitCallback. When the channel reports ready, setup goes on into the cloud scene; when
 * it reports no cloud runtime, it goes on into the local scene, both through extension functions
 * called by name. initEnv sets up the channel the same way but only reports the environment
 * result. Feature calls are forwarded to scenes from SceneUtils, and destroy unregisters channel
 * listeners and shuts down msgSdk.
 */
package com.bytedance.cloudplay.gamesdk.impl

import android.content.Context

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdkApi
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.slardar.ApmCrashManager
import com.bytedance.cloudplay.gamesdk.debug.DebugTool
import com.bytedance.cloudplay.gamesdk.impl.mock.MockCaseListener
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.Weak
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.mock.MockTool
import com.bytedance.cloudplay.gamesdk.pack.BuildConfig

import jaldalix.optional.cloudgame.CloudGameManager
import jaldalix.optional.cloudgame.CloudMessage
import jaldalix.optional.cloudgame.InitCallback
import jaldalix.optional.cloudgame.JsonUtils
import jaldalix.optional.cloudgame.MonitorHelper
import jaldalix.optional.cloudgame.MonitorReporter

import java.util.HashMap

import org.json.JSONObject

object ByteCloudGameSdkImpl : ByteCloudGameSdkApi {
    const val TAG = "ByteCloudGameSdk"
    internal val localChannel: String
        get() = "101_douyin_1"

    internal val msgSdk: CloudGameManager = CloudGameManager.getInstance()
    /**
     * Set by init and initEnv to the application context rather than the caller's context, and set
     * to null by destroy.
     */
    internal var mAppCtx: Context? by Weak()
    internal val mSdkConfig = SceneUtils.newSdkConfig()
    internal var mExtra: JSONObject? = null
    /**
     * Filled once by the init block below; destroy reads it to find scenes that also listen on the
     * WebSocket channel.
     */
    private val mSceneMap: MutableMap<String, Scene<*>> = HashMap()
    // 房间信息，内部使用
    private var mRoomInfo: RoomInfo? = null

    init {
        SceneUtils.injectScenes(mSceneMap)
    }

    override fun getBuildVersion(): String {
        // Joins source info and build type with a dash, so a BUILD_TYPE of release gives
        // "<SRC_INFO>-release"; initMonitor reports this as sdk_build_info.
        return "${BuildConfig.SRC_INFO}-${BuildConfig.BUILD_TYPE}"
    }

    override fun getSdkVersionCode(): Int {
        return BuildConfig.VERSION_CODE

    }

    override fun getSdkVersionName(): String {
        return BuildConfig.VERSION_NAME
    }

    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result, message: String) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String, result: Result) {
    }

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String, result: Result, message: String) {
    }

    /**
     * Sets up two monitoring sinks: MonitorReporter gets a fixed map of identity and version
     * fields plus a user id, and MonitorHelper gets a log id and common parameters taken mostly
     * from the cloud game info.
     */
    internal fun initMonitor(appContext: Context, config: SdkConfig, cloudGameInfo: OpenCloudGameInfo) {
        val extraLogMap = HashMap<String, String>()
        // The device id here is read from config, whereas userId below is read from cloudGameInfo.
        extraLogMap["device_id"] = config.getCloudDeviceId().toString()
        extraLogMap["cp_app_id"] = config.appId
        extraLogMap["game_id"] = config.gameId
        // sdkVersionCode, sdkVersionName and buildVersion resolve to this object's own getters
        // above.
        extraLogMap["sdk_version_code"] = sdkVersionCode.toString()
        extraLogMap["sdk_version_name"] = sdkVersionName
        extraLogMap["sdk_build_info"] = buildVersion
        val userId = cloudGameInfo.getCloudDeviceId()
        MonitorReporter.getInstance().init(appContext.applicationContext, extraLogMap, userId)

        LogUtils.i(TAG, "init monitor, deviceId: ${config.getCloudDeviceId()}, sdk version: $sdkVersionName, build: $buildVersion")


        // Reset runs before the log id and common parameters are set, so these values are applied
        // after it rather than being undone by it.
        MonitorHelper.reset()
        MonitorHelper.setLogId(cloudGameInfo.getLogId())
        MonitorHelper.putCommonParam("cp_app_id", config.appId)
        MonitorHelper.putCommonParam("boe", cloudGameInfo.isBoe().toString())
        MonitorHelper.putCommonParam("cloud_device_id", cloudGameInfo.getCloudDeviceId())
        MonitorHelper.putCommonParam("game_id", cloudGameInfo.getGameId())
        MonitorHelper.putCommonParam("channel", cloudGameInfo.getSubChannel())
        MonitorHelper.putCommonParam("token", cloudGameInfo.getToken())
        MonitorHelper.putCommonParam("client_device_platform", cloudGameInfo.getClientDevicePlatform())
        MonitorHelper.putCommonParam("sdk_version", this.sdkVersionName)
        MonitorHelper.putCommonParam("sdk_build_info", this.buildVersion)

    }

    override fun init(appContext: Context, appId: String, identifyId: String, callBack: InitCallBack?) {
        AppLifecycle.register(appContext)

        // Assigned first so that the crash, debug and mock tools below all receive the application
        // context.
        mAppCtx = appContext.applicationContext

        ApmCrashManager.init(mAppCtx)
        DebugTool.inst().init(mAppCtx)
        MockTool.inst().init(mAppCtx)
        MockTool.inst().setMockListener(MockCaseListener())
        // The caller's callBack is not answered here; CloudSceneInitCallback passes it on into
        // cloud or local scene setup, or reports the error on failure.
        msgSdk.init(
            appContext.applicationContext,
            identifyId,
            CloudSceneInitCallback(appId, callBack)
        )
    }

    // 区分云端/本地环境
    override fun initEnv(appContext: Context, identifyId: String, callBack: InitCallBack?) {

        // Unlike init, this path neither registers AppLifecycle nor starts ApmCrashManager, and
        // the plain SdkInitCallback maps the channel outcome straight to a Result without starting
        // any scene.
        mAppCtx = appContext.applicationContext
        DebugTool.inst().init(mAppCtx)
        MockTool.inst().init(mAppCtx)
        MockTool.inst().setMockListener(MockCaseListener())

        msgSdk.init(
            mAppCtx,
            identifyId,
            SdkInitCallback(callBack)
        )
    }

    override fun initCloudScene(appId: String, callBack: InitCallBack?) {
        // The target is named by a string, so the compiler does not check that an initCloud
        // extension with matching parameters exists.
        ReflectUtil.callExtensionFunction(this, "initCloud", appId, callBack)
    }

    override fun initLocalScene(appId: String, callBack: InitCallBack?) {
        ReflectUtil.callExtensionFunction(this, "initLocal", appId, callBack)
    }

    override fun isRunningCloud(): Boolean {
        // Cloud mode is judged from msgSdk's connection state, not from which scene setup ran.
        return msgSdk.isConnected
    }

    override fun sendToClient(message: String) {
        msgSdk.sendMessage(message)
    }

    override fun getAppContext(): Context? {
        return mAppCtx
    }

    override fun getSdkConfig(): SdkConfig {
        return mSdkConfig
    }

    override fun getGameExtra(callBack: Scene.CallBack<JSONObject?>?) {
        val common = getScene(SceneCommon::class.java)
        // If no SceneCommon is available, the call is dropped and callBack is never invoked.
        common?.getGameExtra(callBack)
    }


    override fun getRoomInfo(callBack: Scene.CallBack<RoomInfo>?) {
        // RoomInfoCallback adapts msgSdk's answer to the caller's Scene.CallBack.
        msgSdk.getRoomInfo(RoomInfoCallback(callBack))
    }

    override fun exitCloud(callBack: Scene.CallBack<Result>?) {
        val scene = getScene(GameScene::class.java)
        // If no GameScene is available, nothing happens and callBack is never invoked.
        scene?.exitCloud(callBack)
    }

    override fun <S : Scene<*>?> getScene(clazz: Class<out S>): S? {
        return SceneUtils.getScene(clazz)
    }

    override fun destroy() {
        // Only scenes that implement WsChannelListener are unregistered; the map itself is kept,
        // since it is filled only once, when the object is created.
        for (entry in mSceneMap.entries) {
            if (entry.value is WsChannelListener) {
                WsChannelManager.inst().unregisterWsChannelListener(entry.value as WsChannelListener)
            }
        }
        msgSdk.destroy()
        // After this, getAppContext returns null until init or initEnv runs again.
        mAppCtx = null
    }

    /**
     * Maps channel outcomes to Result values: ready gives SUCCESS, no cloud runtime gives
     * NOT_IN_CLOUD, and a failure wraps the code and message, so onFailed(-1, "timeout") reports
     * Result.create(-1, "timeout"). Status and message events are only logged.
     */
    open class SdkInitCallback(initCallBack: InitCallBack?) : InitCallback {
        private val callBack: InitCallBack? = initCallBack
        override fun onReady() {
            callBack?.onResult(Result.SUCCESS)
        }

        override fun onNotCloudRuntime() {
            callBack?.onResult(Result.NOT_IN_CLOUD)
        }

        override fun onFailed(errCode: Int, errMsg: String) {
            callBack?.onResult(Result.create(errCode, errMsg))
        }

        override fun onStatus(code: Int, messageId: String, sentUserId: String) {
            LogUtils.i(TAG, "send msg[$messageId] result: $code")
        }

        override fun onMessage(userId: String, msg: CloudMessage) {
            LogUtils.i(TAG, "onReceive: userId=$userId, ${JsonUtils.toJson(msg)}")
        }
    }

    // 环境就绪后继续初始化云端或本地场景
    class CloudSceneInitCallback(private val appId: String, private val callBack: InitCallBack?) :
        SdkInitCallback(callBack) {
        /**
         * Instead of reporting SUCCESS, readiness goes on into the cloud scene with the same
         * callBack, so the caller hears the result of that setup; the inherited onFailed still
         * reports errors directly.
         */
        override fun onReady() {
            initCloudScene(appId, callBack)
        }

        /**
         * Without a cloud runtime, local scene setup runs and answers the caller instead of
         * NOT_IN_CLOUD.
         */
        override fun onNotCloudRuntime() {
            initLocalScene(appId, callBack)
        }
    }
}
