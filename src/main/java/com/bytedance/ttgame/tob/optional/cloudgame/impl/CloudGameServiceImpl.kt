/*
 * Implements the cloud-game plugin service by forwarding almost every public call to helper
 * singletons for login, payment, environment, custom messages and device info, while controlling
 * when those helpers are initialised. onPrepare registers an init interceptor that holds
 * realInitLatch and adds an access-token request interceptor. onInit does nothing outside the
 * cloud environment. Inside it, onInit either runs realInit at once or, when GameSdkChecker says
 * to wait, counts down the "osdk_init" tag of the latch. login follows the same split, deferring
 * through the latch's whenReleased when waiting is required.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl

import android.content.Context

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

import jaldalix.optional.cloudgame.AccessTokenInterceptor
import jaldalix.optional.cloudgame.CdLatch
import jaldalix.optional.cloudgame.CloudEventImpl
import jaldalix.optional.cloudgame.CloudGameEnvService
import jaldalix.optional.cloudgame.CloudGameInitInterceptor
import jaldalix.optional.cloudgame.CloudGameLoginManager
import jaldalix.optional.cloudgame.CloudGameLogger
import jaldalix.optional.cloudgame.CloudGamePayService
import jaldalix.optional.cloudgame.CustomMessageManager
import jaldalix.optional.cloudgame.CommercializeImpl
import jaldalix.optional.cloudgame.DeviceInfoConfig
import jaldalix.optional.cloudgame.DeviceInfoProvider
import jaldalix.optional.cloudgame.GameSdkChecker

/**
 * 云游插件服务实现类
 */
class CloudGameServiceImpl : AbsOptionalService(), ICloudGameService {
    /**
     * Assigned in onInit and read by realInit, so every realInit call must come after onInit sets
     * it, otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * The block given here calls realInit; it is declared before the init block, so the latch
     * exists when the tags are set.
     */
    private val realInitLatch = CdLatch {
        // 初始化监听器
        realInit()
    }

    /**
     * Two tags are registered here; this class only counts down LATCH_TAG_OSDK_INIT, while
     * LATCH_TAG_GAME_SDK_INIT is public so it can be counted down from outside.
     */
    init {
        // 初始化标记，初始化完成标志位
        realInitLatch.setCount(LATCH_TAG_OSDK_INIT)
        realInitLatch.setCount(LATCH_TAG_GAME_SDK_INIT)
    }

    /**
     * Initialised after the init block runs, so the interceptor receives the latch with both tags
     * already set.
     */
    private val initInterceptor: InitInterceptor = CloudGameInitInterceptor(realInitLatch)

    /**
     * Runs before onInit; it only registers hooks and touches no state that depends on the
     * context.
     */
    override fun onPrepare(context: Context) {
        CloudGameEnvService.initUuid()

        // 注册初始化拦截器
        val pluginContext = ServiceManager.getService(
            IPluginContext::class.java
        )
        // A missing plugin context skips the interceptor registration without failing.
        if (pluginContext != null) {
            pluginContext.registerInitInterceptorWithPriority(initInterceptor, 99)
        }

        // 注册请求拦截器
        val retrofitService = ServiceManager.getService(IRetrofitService::class.java)
        // Registers a factory rather than an instance, so each create() call hands out a fresh
        // AccessTokenInterceptor.
        retrofitService.addInterceptor(AccessTokenInterceptorFactory)
    }

    override fun onInit(context: Context) {
        CloudGameLogger.warn(TAG, "on cloud game service init, cloud plugin version: 2.4.0.2")

        // 先判断是否在云游环境中运行
        this.context = context
        val byteCloudGameSdk = ByteCloudGameSdk.inst()
        // Outside the cloud environment nothing is initialised, and login, payment and messaging
        // helpers stay in their default state.
        if (byteCloudGameSdk.isRunningCloud) {
            // 无需等待gamesdk初始化时直接执行初始化
            if (!GameSdkChecker.needWaitGameSdkInit()) {
                // Not counting down the latch here means the latch block is not the path to
                // realInit in this branch.
                realInit()
            } else {
                // osdk初始化完成，等待gamesdk初始化完成后再执行初始化
                realInitLatch.countDown(LATCH_TAG_OSDK_INIT)
            }
        }
    }

    /**
     * 登录
     * @param callback 登录回调
     */
    override fun login(callback: CloudGameLoginCallback) {
        CloudGameLogger.info(TAG, "login_request")

        // 如果依赖接入方式打包了gamesdk，需要等gamesdk主动初始化完之后再进行登录操作
        if (GameSdkChecker.needWaitGameSdkInit()) {
            // The login is queued until the latch releases, so a login before both tags are
            // counted down does not reach CloudGameLoginManager yet.
            realInitLatch.whenReleased {
                CloudGameLoginManager.login(callback)
            }
        } else {
            CloudGameLoginManager.login(callback)
        }
    }

    /**
     * 是否已登录
     * @return boolean
     */
    override fun isLogin(): Boolean {
        return CloudGameLoginManager.isLogin()
    }

    /**
     * 获取用户年龄类型
     * @return 年龄类型
     */
    override fun getAgeType(): Int {
        return CloudGameLoginManager.getAgeType()
    }

    /**
     * 获取登录accessToken
     * @return token值
     */
    override fun getAccessToken(): String {
        return CloudGameLoginManager.getAccessToken()
    }

    /**
     * 支付接口
     * @param info 支付信息
     * @param callback 支付回调
     */
    override fun pay(info: CloudGamePayInfo, callback: CloudGamePayCallback) {
        CloudGamePayService.pay(info, callback)
    }

    /**
     * 是否为云游环境
     * @return boolean
     */
    override fun isRunningCloud(): Boolean {
        return CloudGameEnvService.isRunningCloud()
    }

    /**
     * 退出云游环境
     */
    override fun exitCloud() {
        CloudGameEnvService.exitCloud()
    }

    /**
     * 获取风控信息
     * @return String
     */
    override fun getRiskControlInfo(): String? {
        return CloudGameEnvService.getRiskControlInfo()
    }

    /**
     * 获取CP额外信息
     * @return String
     */
    override fun getCpExtra(): String? {
        return CloudGameEnvService.getCpExtra()
    }

    /**
     * 获取云游启动场景
     * @return String
     */
    override fun getCloudGameLaunchScene(): String? {
        return CloudGameEnvService.getCloudGameLaunchScene()
    }


    /**
     * 发送云游自定义消息
     * @param customMessage 发送消息
     * @param callback 回调接口
     */
    override fun sendMessage(customMessage: GameCustomMessage?, callback: MessageCallback?) {
        // A null message is dropped silently, and the callback is never invoked in that case.
        customMessage?.let {
            CustomMessageManager.sendMessage(
                it, callback
            )
        }
    }

    /**
     * 注册自定义消息处理类
     * @param messageHandler 自定义消息处理类
     */
    override fun registerMessageHandler(messageHandler: MessageHandler?) {
        // Null handlers are ignored instead of being registered.
        messageHandler?.let { CustomMessageManager.addMessageHandler(it) }
    }

    /**
     * 注销自定义消息处理类
     * @param messageHandler 自定义消息处理类
     */
    override fun unregisterMessageHandler(messageHandler: MessageHandler?) {
        // Null is ignored, and removing a handler that was never added is left to
        // CustomMessageManager.
        messageHandler?.let {
            CustomMessageManager
                .removeMessageHandler(it)
        }
    }

    /**
     * Returns a JSON message string instead of throwing when a check fails, and stops at the first
     * failing check in order: cloud, login, permission. For example, outside the cloud and logged
     * out, only the non-cloud message is returned.
     */
    override fun getDeviceInfo(): String {
        // 非云游戏环境
        if (!isRunningCloud()) {
            return "{\"msg\":\"非云游戏环境不支持调用当前接口\"}"
        }

        // 未登录
        if (!isLogin()) {
            return "{\"msg\":\"用户未登录\"}"
        }

        // 未开启设备信息权限
        if (!DeviceInfoConfig.load().deviceInfoEnable) {
            return "{\"msg\":\"无权限\"}"
        }

        // Reached only when all three checks pass.
        return CommercializeImpl.getDeviceInfo()
    }

    /**
     * 获取加密设备信息
     * @param callback 结果回调
     */
    override fun getEncryptDeviceInfo(callback: CloudGameCallback<String>) {
        DeviceInfoProvider.getEncryptDeviceInfo(callback)
    }

    /**
     * 游戏账号登录
     * @param gameLoginInfo 登录信息
     * @param callback 登录结果回调
     */
    override fun loginByGameAccount(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        CloudGameLoginManager.loginByGameAccount(gameLoginInfo, callback)
    }

    override fun loginByGameAccountGPTokenBefore(callback: CloudGameGetGPTokenCallback) {
        CloudGameLogger.info("CloudGameServiceImpl", "loginByGameAccountGPTokenBefore: $callback")
        CloudGameLoginManager.loginByGameAccountGPTokenBefore(callback)
    }

    override fun loginByGameAccountGPTokenAfter(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        CloudGameLoginManager.loginByGameAccountGPTokenAfter(gameLoginInfo, callback)
    }

    /**
     * 注销登录
     */
    override fun logoutByGameAccount(callback: CloudGameLoginCallback) {
        CloudGameLoginManager.logoutByGameAccount(callback)
    }

    /**
     * The single place that wires up every helper, with CloudGameEnvService first and the login
     * manager given the context saved in onInit.
     */
    private fun realInit() {
        CloudGameEnvService.init()
        // 初始化云游事件接收器
        CloudEventImpl.initCloudEventEnv()
        // 初始化登录相关信息
        CloudGameLoginManager.init(context)
        // 注册支付消息监听
        CloudGamePayService.registerMessageListener()
        // 注册自定义消息
        CustomMessageManager.registerSceneListener()
        // Registered last, after the message and scene listeners are in place.
        CommercializeImpl.register()
    }

    // 请求拦截器
    private object AccessTokenInterceptorFactory : IFactory<Interceptor> {
        /**
         * A new interceptor is returned on each call, and no instance is shared between requests.
         */
        override fun create(): Interceptor {
            return AccessTokenInterceptor()
        }
    }

    companion object {
        /**
         * Shared log tag, although loginByGameAccountGPTokenBefore logs under the class name
         * instead.
         */
        private const val TAG = "CloudGameService"

        // osdk初始化完成
        private const val LATCH_TAG_OSDK_INIT = "osdk_init"

        // gamesdk初始化完成可以进行登录操作
        const val LATCH_TAG_GAME_SDK_INIT = "gamesdk_init"
    }
}
