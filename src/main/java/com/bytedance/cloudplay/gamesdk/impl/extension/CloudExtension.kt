/*
 * Extension functions for the cloud-run paths of SDK init, highlight publishing, ad requests, pay
 * orders, auth tokens and exit. Most of them first check `ByteCloudGameSdk.inst()`'s config, and
 * sometimes its token. Each then either sends a `WsChannelCmd` on the `Open` route through the
 * `WsChannelManager` singleton, or starts an async call: a network request, a coupon query or a
 * room and config fetch. In the async case a callback object carries the rest of the flow. Caller
 * callbacks and configs are passed through `ZeusTransformUtils` with the plugin name before use.
 * Auth requests sent here are answered by `Ack`s that `handleChannelAckCloud` dispatches by the
 * request's `inst`.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import android.content.Context
import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.slardar.ApmCrashManager
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.scene.AccountSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.AdSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.GameSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.HighlightSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.PaySceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.DeviceUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.cloudgame.CouponHelper
import jaldalix.optional.cloudgame.MonitorHelper
import java.io.File
import java.util.HashMap
import org.json.JSONObject

/**
 * The class has no members of its own; callers reach these functions as extensions imported from
 * the companion.
 */
class CloudExtension {
    companion object{
        /**
         * Only the cloud branch does any work: crash reporting, storing `appId`, and two async
         * fetches. Outside the cloud the caller gets `NOT_IN_CLOUD` at once.
         */
        fun ByteCloudGameSdkImpl.initCloud(appId: String, callBack: InitCallBack?) {
            // The cast keeps the type nullable, so a caller may pass no callback and every later
            // use is a safe call.
            val wrappedCallBack = ZeusTransformUtils.wrapperContextForParams(callBack, InitCallBack::class.java, "jaldalix.plugin.cloudgame") as InitCallBack?
            if (!isRunningCloud()) {
                wrappedCallBack?.onResult(Result.NOT_IN_CLOUD)
            } else {
                ApmCrashManager.init(mAppCtx)
                // `appId` is written into `mSdkConfig` before either fetch starts, so both
                // callbacks see it.
                SceneUtils.setAppId(mSdkConfig, appId)
                val providerName = msgSdk.getProviderName()
                LogUtils.i(ByteCloudGameSdkImpl.TAG, "cloud core: $providerName")
                LogUtils.i(ByteCloudGameSdkImpl.TAG, "get room info")
                // Room info and extra config are requested back to back without waiting on each
                // other. Only `InitConfigCallBack` gets the caller's callback, so the init result
                // is reported from that path.
                getRoomInfo(InitRoomInfoCallBack(this))
                LogUtils.d(ByteCloudGameSdkImpl.TAG, "get config info")
                msgSdk
                    .getExtra(InitConfigCallBack(this, wrappedCallBack))
            }
        }

        /**
         * Three gates run in order: token, app version, then cover picture rules. The first
         * failure reports its code with a null payload and returns, so later checks and the
         * network call never run.
         */
        fun HighlightSceneImpl.publishHighlightCloud(cover: String, pictures: Array<String>?, videos: Array<String>?, topicsInfo: HighlightScene.HighlightTextInfo?, anchorInfo: HighlightScene.HighlightAnchor?) {
            val params: MutableMap<String, Any> =
                HashMap()
            val byteCloudGameSdk: ByteCloudGameSdk = ByteCloudGameSdk.inst()
            val sdkConfig = byteCloudGameSdk.getSdkConfig()
            if (sdkConfig == null || sdkConfig.token.isNullOrEmpty()) {
                callPublishHighlightResult(
                    HighlightScene.PublishResultCode.NO_AUTH,
                    null
                )
                LogUtils.w(TAG, "Please auth")
                return
            }
            if (!checkAppVersion()) {
                callPublishHighlightResult(
                    HighlightScene.PublishResultCode.VERSION_NOT_SUPPORTED,
                    null
                )
                LogUtils.w(TAG, "Please update app version")
                return
            }
            // Only the cover is checked here. `pictures` and `videos` go unchecked to
            // `HighlightRulesCallBack`, which receives them with the fetched rules.
            if (!checkPictureRule(File(cover))) {
                callPublishHighlightResult(
                    HighlightScene.PublishResultCode.RULES_CHECK_FAIL,
                    null
                )
                LogUtils.w(TAG, "cover is invalid")
                return
            }
            val context: Context = byteCloudGameSdk.appContext
            val packageName = context.getPackageName()
            params.put("package_name", packageName)
            val token = sdkConfig.token
            params.put("token", token)
            // The rules are fetched by GET with `package_name` and `token` as parameters.
            // Publishing continues in `HighlightRulesCallBack`, not in this method.
            NetworkClient.inst()
                .getAsync(
                    Api.getFullUrl("/open/highlight/rules/get"),
                    params,
                    HighlightRulesCallBack(
                        this,
                        pictures,
                        videos,
                        cover,
                        anchorInfo,
                        topicsInfo
                    )
                )
        }

        fun AdSceneImpl.requestAdCloud(extra: Map<String, Any>?) {
            // A null `extra` becomes an empty map, so the report, the log, the error callback and
            // the JSON all get a map.
            val extra = extra ?: emptyMap<String, Any>()
            // The call is reported before the token check, so calls that fail for lack of init are
            // reported too.
            MonitorHelper.reportCallApi(
                getSceneName(),
                "requestAd",
                MapUtil.of<String, Any>("extra", extra)
            )
            LogUtils.i(TAG, "requestAd: extra = $extra")
            val sdk: ByteCloudGameSdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.getSdkConfig()
            // `TextUtils.isEmpty` treats both a null and a zero-length token as missing.
            if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.token)) {
                LogUtils.e(TAG, "requestAd: not init sdk")
                callOnRequestAdResult(Result.NOT_INIT_SDK, extra)
                return
            }
            val router: WsChannelRouter = WsChannelRouter.Open
            val cmd: WsChannelCmd = WsChannelCmd.create(router.name, CMD_CLOUD_AD_DISPLAY)
                .putComm(SceneUtils.getCommonParams(sdkConfig))
            val extraObj: JSONObject = JSONObject(extra)
            // `extra` travels as a JSON string under `KEY_EXTRA`. For example, `{slot=1}` becomes
            // the string `{"slot":1}`. No reply is handled in this method.
            cmd.putExtra(KEY_EXTRA, extraObj.toString())
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
        }

        fun PaySceneImpl.sendPayOrderCloud(order: PayOrder) {
            MonitorHelper.reportCallApi(
                getSceneName(),
                "sendPayOrder",
                MapUtil.of<String, Any>("order", order)
            )
            // The checks run in order: order validity, then presence of config. There is no token
            // check here, unlike `requestAdCloud`.
            if (!order.isValid) {
                val msg = Result.EMPTY_ORDER_INFO.message
                LogUtils.e(TAG, "sendPayOrder fail,$msg")
                callOnSendPayOrderResult(Result.EMPTY_ORDER_INFO, order)
                return
            }
            if (ByteCloudGameSdk.inst().sdkConfig == null) {
                val msg = Result.NOT_IN_CLOUD.message
                LogUtils.e(TAG, "sendPayOrder fail,$msg")
                callOnSendPayOrderResult(Result.NOT_IN_CLOUD, order)
                return
            }
            // This is logged at error level whatever the value, so it shows in error-filtered
            // logs.
            LogUtils.e(TAG, "adult:" + RealNameVerifyScene.adult)
            if (!RealNameVerifyScene.adult) {
                // For non-adults, the current time in milliseconds, as a decimal string, is
                // reported before the coupon query starts.
                MonitorHelper.AntiAddictionReporter.reportAntiAddictionRechargeRequest(System.currentTimeMillis().toString())
            }
            // The current activity from `AppLifecycle` and the order go to the coupon query.
            // `SendPayOrderCouponListener` continues the payment with whatever the query returns.
            CouponHelper.queryCoupons(
                AppLifecycle.getCurrentAt(), order,
                SendPayOrderCouponListener(this, order)
            )
        }

        /** This build has no local scenes: outside the cloud, init answers NOT_IN_CLOUD. */
        fun ByteCloudGameSdkImpl.initLocal(appId: String, callBack: InitCallBack?) {
            // `callBack` is used as given, without the wrapping that `initCloud` applies.
            callBack?.onResult(Result.NOT_IN_CLOUD)
        }

        /**
         * Every call goes through `WsChannelManager.inst()` rather than through the receiver. The
         * order is release, then `initCloud`, then `connect`.
         */
        fun WsChannelManager.connectToOpenPlatformInCloud(config: SdkConfig) {
            val wrappedConfig = ZeusTransformUtils.wrapperContextForParams(config, SdkConfig::class.java, "jaldalix.plugin.cloudgame") as SdkConfig
            // The app context is wrapped and then checked with `preCheckCast`. If the result is
            // null, the function returns without logging or connecting.
            var context = ZeusTransformUtils.wrapperContext(
                ByteCloudGameSdkImpl.mAppCtx,
                "jaldalix.plugin.cloudgame"
            ) as Context?
            context = ZeusTransformUtils.preCheckCast(
                context,
                Context::class.java,
                "jaldalix.plugin.cloudgame"
            ) as Context?
            if (context != null) {
                LogUtils.d(
                    "WsChannelManager",
                    "connectToOpenPlatformInCloud start"
                )
                val channelManager = WsChannelManager.inst()
                // A live connection is released first, so the new init and connect do not run on
                // top of it.
                if (channelManager.isConnected) {
                    LogUtils.d(
                        ByteCloudGameSdkImpl.TAG,
                        "connectToOpenPlatformInCloud: release old connection"
                    )
                    WsChannelManager.inst().release()
                }
                val deviceId = wrappedConfig.cloudDeviceId.toString()
                val installId = DeviceUtils.getInstallId()
                LogUtils.d(
                    ByteCloudGameSdkImpl.TAG,
                    "deviceId: $deviceId, installId: $installId"
                )
                // The app context is wrapped and checked again here instead of reusing `context`.
                // The cast to non-null `Context` throws if that second pass yields null.
                WsChannelManager.inst()
                    .initCloud(
                        ZeusTransformUtils.preCheckCast(
                        ZeusTransformUtils.wrapperContext(
                            ByteCloudGameSdkImpl.mAppCtx,
                            "jaldalix.plugin.cloudgame"
                        ), Context::class.java, "jaldalix.plugin.cloudgame"
                    ) as Context, deviceId, installId)
                LogUtils.d(
                    ByteCloudGameSdkImpl.TAG,
                    "connectToOpenPlatformInCloud start connect"
                )
                // `connect` comes after `initCloud`, so the manager already holds the context,
                // device id and install id when it connects.
                WsChannelManager.inst().connect()
            }
        }

        /**
         * With no config the failure is only logged and no callback fires. Otherwise a
         * `CMD_CLOUD_AUTH` command with the common params is sent, and its reply arrives as an
         * `Ack` in `handleChannelAckCloud`.
         */
        fun AccountSceneImpl.requestAuthTokenCloud() {
            MonitorHelper.reportCallApi(getSceneName(), "requestAuthToken", null)
            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.getSdkConfig()
            if (sdkConfig == null) {
                LogUtils.e(
                    TAG,
                    "not init sdk"
                )
                return
            }
            val route = WsChannelRouter.Open
            val cmd = WsChannelCmd.create(
                route.name,
                CMD_CLOUD_AUTH
            )
                .putComm(SceneUtils.getCommonParams(sdkConfig))
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
        }

        /**
         * Dispatch is by the `inst` of the request the ack answers. Acks for any other command are
         * logged and ignored.
         */
        fun AccountSceneImpl.handleChannelAckCloud(ack: Ack) {
            LogUtils.i(
                TAG,
                "handleChannelAck:" + ack.toJson()
            )
            val req = ack.getReq()
            if (CMD_CHECK_TOKEN == req.inst) {
                // `code` is read as a double with a default of -1.0, then truncated. For example,
                // 0.0 gives 0 (success), and a missing `code` gives -1, which takes the failure
                // branch.
                val code =
                    ack.getExtraDouble("code", -1.0).toInt()
                val token = req.getCommString("token")
                if (code == 0) {
                    val sdk: ByteCloudGameSdk = ByteCloudGameSdk.inst()
                    val sdkConfig = sdk.sdkConfig
                    // The token stored is the one sent in the request's comm params, not a value
                    // from the ack.
                    SceneUtils.setToken(sdkConfig, token)
                    callBackCheckTokenResult(
                        Result.SUCCESS,
                        token,
                        ack.getExtraObj()
                    )
                } else {
                    // The failure result carries the ack's own code and message, together with the
                    // request's token and the ack's extra object.
                    val result = Result.create(code, ack.getExtraString("message"))
                    callBackCheckTokenResult(
                        result,
                        token,
                        ack.getExtraObj()
                    )
                }
            } else if (CMD_CLOUD_AUTH == req.inst) {
                val code =
                    ack.getExtraDouble("code", -1.0).toInt()
                // For `CMD_CLOUD_AUTH` only failures call back. A zero code produces no callback
                // here, and it is the token-check callback that reports the failure.
                if (code != 0) {
                    val token = req.getCommString("token")
                    val result = Result.create(code, ack.getExtraString("message"))
                    callBackCheckTokenResult(
                        result,
                        token,
                        ack.getExtraObj()
                    )
                }
            }
        }

        fun GameSceneImpl.exitCloudCloud(callBack: Scene.CallBack<Result>?) {
            val wrappedCallBack =
                ZeusTransformUtils.wrapperContextForParams(callBack, Scene.CallBack::class.java, "jaldalix.plugin.cloudgame") as Scene.CallBack<Result>?
            MonitorHelper.reportCallApi(getSceneName(), "exitCloud", null)
            // The callback is stored before the config check, so `callbackCloudExit(-1, "config is
            // null")` can reach it.
            setExitCallBack(wrappedCallBack)
            val sdk = ByteCloudGameSdk.inst()
            val sdkConfig = sdk.getSdkConfig()
            if (sdkConfig == null) {
                callbackCloudExit(-1, "config is null")
                return
            }
            val route =
                WsChannelRouter.Open
            val cmd = WsChannelCmd.create(
                route.name,
                CMD_CLOUD_INFO_TRANSMIT
            )
            cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
            // The function name is added after the common params, so `KEY_FUNC_NAME` = `FUNC_EXIT`
            // travels alongside them in the same `CMD_CLOUD_INFO_TRANSMIT` command.
            cmd.putComm(KEY_FUNC_NAME, FUNC_EXIT)
            WsChannelManager.inst().sendMsg(route, cmd)
        }
    }
}
