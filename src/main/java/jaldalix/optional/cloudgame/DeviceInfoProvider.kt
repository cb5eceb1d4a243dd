/*
 * Produces a JSON string of device identification fields for a game running in a cloud
 * environment, fetched from a server and kept in memory after the first reply.
 * getEncryptDeviceInfo checks the environment and the omnichannel setting, then either delivers
 * cachedInfo at once or calls fetchFromServer, while prefetchDeviceInfo calls fetchFromServer with
 * no callback just to fill the cache early. The reply arrives through a LiveData observed by
 * DeviceInfoObserver, which hands valid data to cacheAdaptedInfo. That method overlays local
 * values on the first reply, stores it and passes the cached object to deliverInfo, which applies
 * the login gate and serializes the fields for the callback.
 */
package jaldalix.optional.cloudgame

import android.content.Context

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net.DeviceInfoNetApi
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

import jaldalix.android.arch.lifecycle.Observer

import org.json.JSONObject

/**
 * 云游戏Omni渠道：获取跨平台设备识别信息
 */
object DeviceInfoProvider {

    private const val TAG = "OmniDeviceInfoImpl"

    /**
     * Codes passed to onFail: -1 outside a cloud environment, -2 when the omnichannel check fails,
     * -3 when login is required but absent, -4 for any failed fetch or adaptation.
     */
    private const val ERROR_NOT_CLOUD = -1
    private const val ERROR_OSDK_TYPE = -2
    private const val ERROR_NOT_LOGIN = -3
    private const val ERROR_FETCH_FAILED = -4

    /**
     * Passed to each PatchProxy.proxy guard in this object; when that call returns non-null the
     * method returns before doing anything else. The nested observer has its own field.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Volatile so the unlocked read in getEncryptDeviceInfo sees the object stored inside the
     * synchronized cacheAdaptedInfo. Only that method assigns it, and no code here resets it to
     * null.
     */
    @Volatile
    private var cachedInfo: DeviceInfoResponse.DeviceInfo? = null

    /**
     * 预先请求并缓存设备信息，不回调结果
     */
    fun prefetchDeviceInfo() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "228f40ca35fd4c6e3bda4af03df53629") != null) {
            return
        }
        // With a null callback the reply is only adapted and cached, because deliverInfo returns
        // early when it has no callback.
        fetchFromServer(null)
    }

    /**
     * 获取跨平台设备识别信息
     */
    fun getEncryptDeviceInfo(callback: CloudGameCallback<String>) {
        if (PatchProxy.proxy(arrayOf<Any?>(callback), this, changeQuickRedirect, false, "e4eaba34ab28553e559e28ce525ea163") != null) {
            return
        }
        val wrappedCallback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>

        // The checks run in a fixed order (environment, then omnichannel, then cache), so a call
        // outside the cloud gets -1 even when info is already cached.
        if (!CloudGameEnvService.isRunningCloud()) {
            wrappedCallback.onFail(
                    ERROR_NOT_CLOUD,
                    "非云游戏环境不支持调用当前接口"
            )
            return
        }

        if (!CoreDataHelper.isOmnichannel()) {
            wrappedCallback.onFail(
                    ERROR_OSDK_TYPE,
                    "osdk_type 配置错误! 请调用 String getDeviceInfo() 获取设备信息"
            )
            return
        }

        // The cached path skips the network but still goes through deliverInfo, so the login check
        // is applied again on every call.
        cachedInfo?.let {
            deliverInfo(it, wrappedCallback)
            return
        }

        // Calls made before anything is cached each start their own request; cacheAdaptedInfo
        // keeps only the first reply.
        fetchFromServer(wrappedCallback)
    }

    private fun fetchFromServer(callback: CloudGameCallback<String>?) {
        if (PatchProxy.proxy(arrayOf<Any?>(callback), this, changeQuickRedirect, false, "0bf91f0581f1955e32d98a7cb05b1d5c") != null) {
            return
        }
        val wrappedCallback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?

        runCatching {
            // Any exception thrown while building or sending the request is absorbed by this
            // runCatching, and the callback then receives no result.
            val queryParams = ZeusTransformUtils.preCheckCast(mutableMapOf<String, Any>(), MutableMap::class.java, "jaldalix.plugin.cloudgame") as MutableMap<String, Any>

            val coreData = ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService::class.java), ICoreDataService::class.java, "jaldalix.plugin.cloudgame") as ICoreDataService
            queryParams["app_id"] = coreData.config.appId

            // Token falls back in order: login manager token, then the SDK config token when the
            // first is blank, then an empty string when the SDK config is null. Example: "" and a
            // config token "abc" give "abc".
            queryParams["cloud_game_token"] = (ZeusTransformUtils.preCheckCast(CloudGameLoginManager.getTokenOrEmpty(), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank {
                ByteCloudGameSdk.inst().sdkConfig?.token ?: ""
            }

            // Uses the SDK config gameId when present, otherwise the host app context's package
            // name.
            queryParams["app_package"] = ByteCloudGameSdk.inst().sdkConfig?.gameId
                    ?: (ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext((ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService::class.java), ICoreDataService::class.java, "jaldalix.plugin.cloudgame") as ICoreDataService).appContext, "jaldalix.plugin.cloudgame"), Context::class.java, "jaldalix.plugin.cloudgame") as Context).packageName
            queryParams["sub_channel"] = ByteCloudGameSdk.inst().sdkConfig?.subChannel ?: ""
            queryParams["log_id"] = ByteCloudGameSdk.inst().sdkConfig?.logId ?: ""
            queryParams["osdk_type"] = (ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService::class.java), ICoreDataService::class.java, "jaldalix.plugin.cloudgame") as ICoreDataService).osdkType

            CloudGameEnvService.mergeCgLogExtra(queryParams)

            // The Retrofit instance is looked up for the cloud domain on every fetch, so a changed
            // domain setting takes effect on the next request.
            val api = (ZeusTransformUtils.preCheckCast(ServiceManager.getService(IRetrofitService::class.java), IRetrofitService::class.java, "jaldalix.plugin.cloudgame") as IRetrofitService)
                    .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
                    .create(DeviceInfoNetApi::class.java)

            val liveData = (ZeusTransformUtils.preCheckCast(api, DeviceInfoNetApi::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoNetApi).getDeviceInfo(queryParams)
            // observeForever needs no lifecycle owner, so the reply is handled even with no screen
            // active; each fetch registers its own DeviceInfoObserver bound to that call's
            // callback.
            liveData.observeForever(ZeusTransformUtils.preCheckCast(DeviceInfoObserver(wrappedCallback), Observer::class.java, "jaldalix.plugin.cloudgame") as Observer<ApiResponse<DeviceInfoResponse>>)
        }
    }

    /**
     * Synchronized because a prefetch and a getEncryptDeviceInfo call can both be in flight before
     * anything is cached. Only the first response to arrive is adapted and stored.
     */
    @Synchronized
    private fun cacheAdaptedInfo(
            info: DeviceInfoResponse.DeviceInfo,
            callback: CloudGameCallback<String>?
    ) {
        if (PatchProxy.proxy(arrayOf<Any?>(info, callback), this, changeQuickRedirect, false, "2532312d12e8ab73537cf48f752c61a0") != null) {
            return
        }
        val wrappedCallback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?

        if (cachedInfo == null) {
            // Runs only while nothing is cached, so these overrides are applied to one object
            // once.
            CloudGameLogger.i(TAG, "before adapt, info = $info")
            // 优先使用本地参数，参数为空白时保留原值
            info.res = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDeviceInfo(CloudGameEnvService.RES), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.res }, String::class.java, "jaldalix.plugin.cloudgame") as String
            // did, clickId, adChannel and osType read getDouYinParam, while res, ip, ua and
            // appVersion read getDeviceInfo.
            info.did = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDouYinParam(CloudGameEnvService.KEY_DEVICE_ID), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.did }, String::class.java, "jaldalix.plugin.cloudgame") as String
            info.ip = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDeviceInfo(CloudGameEnvService.IP), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.ip }, String::class.java, "jaldalix.plugin.cloudgame") as String
            info.ua = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDeviceInfo(CloudGameEnvService.UA), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.ua }, String::class.java, "jaldalix.plugin.cloudgame") as String
            info.clickId = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDouYinParam(CloudGameEnvService.CLICK_ID), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.clickId }, String::class.java, "jaldalix.plugin.cloudgame") as String
            info.adChannel = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDouYinParam(CommercializeImpl.PARAM_AD_CHANNEL), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.adChannel }, String::class.java, "jaldalix.plugin.cloudgame") as String
            info.osType = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDouYinParam(CloudGameEnvService.OS_TYPE), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.osType }, String::class.java, "jaldalix.plugin.cloudgame") as String

            info.appVersion = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDeviceInfo(CloudGameEnvService.APP_VERSION), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank { info.appVersion }, String::class.java, "jaldalix.plugin.cloudgame") as String
            // Three-step fallback: DEVICE_MODEL, then DEVICE_TYPE if that is blank, then the
            // server value. Example: model "" and type "tablet" give "tablet"; both blank keep
            // info.deviceModel.
            info.deviceModel = ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast((ZeusTransformUtils.preCheckCast(CloudGameEnvService.getDeviceInfo(CloudGameEnvService.DEVICE_MODEL), CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank {
                CloudGameEnvService.getDeviceInfo(CloudGameEnvService.DEVICE_TYPE)
            }, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).ifBlank {
                info.deviceModel
            }, String::class.java, "jaldalix.plugin.cloudgame") as String

            CloudGameLogger.i(TAG, "after adapt, info = $info")
            // Assigned only after every field is adjusted, so an unlocked reader that sees a
            // non-null cachedInfo gets the adapted values.
            cachedInfo = info
        }

        // Always delivers the cached object, not `info`. A later response is discarded, so every
        // caller gets the same adapted info.
        cachedInfo?.let { deliverInfo(it, wrappedCallback) }
    }

    /**
     * Shared by the cached path and the fresh-reply path, so both serialize the same way and both
     * apply the login gate.
     */
    private fun deliverInfo(
            info: DeviceInfoResponse.DeviceInfo,
            callback: CloudGameCallback<String>?
    ) {
        if (PatchProxy.proxy(arrayOf<Any?>(info, callback), this, changeQuickRedirect, false, "a1d397547a5411c0ea298173394a6e7c") != null) {
            return
        }
        val wrappedCallback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?

        if (wrappedCallback == null) {
            return
        }

        // accessiblePreLogin comes from the server reply; when it is false, a user who is not
        // logged in gets -3, and the same cached info is delivered once they log in.
        if (!info.accessiblePreLogin && !CloudGameLoginManager.isLogin()) {
            wrappedCallback.onFail(
                    ERROR_NOT_LOGIN,
                    "用户未登录，请登录后获取"
            )
            return
        }

        // Keys are snake_case; JSONObject.put with a null value removes the key, so null fields
        // are left out of the output.
        val params = JSONObject()
        params.put("res", info.res)
        params.put("did", info.did)
        params.put("ip", info.ip)
        params.put("ua", info.ua)
        params.put("encrypt_oaid", info.encryptOaid)
        params.put("encrypt_android_id", info.encryptAndroidId)
        params.put("encrypt_imei", info.encryptImei)
        params.put("click_id", info.clickId)
        params.put("ad_channel", info.adChannel)
        params.put("encrypt_idfa", info.encryptIdfa)
        params.put("encrypt_caid", info.encryptCaid)
        params.put("os_type", info.osType)

        // extra_info is passed through as the server sent it, without any local override.
        params.put("extra_info", info.extraInfo)
        CloudGameLogger.i(TAG, "get device info with callback, params = $params")
        wrappedCallback.onSuccess(params.toString())
    }

    /**
     * Holds the callback of the request that created it, or null for a prefetch, and turns the
     * LiveData reply into a cache write plus delivery.
     */
    class DeviceInfoObserver(callback: CloudGameCallback<String>?) : Observer<ApiResponse<DeviceInfoResponse>> {

        companion object{
            @JvmField var changeQuickRedirect: ChangeQuickRedirect? = null
        }

        private val callback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?

        override fun onChanged(apiResponse: ApiResponse<DeviceInfoResponse>?) {
            if (PatchProxy.proxy(arrayOf<Any?>(apiResponse), this, changeQuickRedirect, false, "01b2bdc49f5b5239328c54ebb4a8ce65") != null) {
                return
            }
            handleResponse(apiResponse)
        }

        fun handleResponse(apiResponse: ApiResponse<DeviceInfoResponse>?) {
            if (PatchProxy.proxy(arrayOf<Any?>(apiResponse), this, changeQuickRedirect, false, "6042ab6c0d3f11f82160a88c46413ce1") != null) {
                return
            }
            CloudGameLogger.i(TAG, "get device info response, response: $apiResponse, device info: ${ZeusTransformUtils.preCheckCast(apiResponse?.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame")}")
            // Fails with -4 when the response is null, the HTTP call was unsuccessful, the body's
            // isSuccess is anything but true (null included) or data is null.
            if (apiResponse == null || !apiResponse.isSuccessful || (ZeusTransformUtils.preCheckCast(apiResponse.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse?)?.isSuccess != true || (ZeusTransformUtils.preCheckCast(apiResponse.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse?)?.data == null) {
                callback?.onFail(
                        ERROR_FETCH_FAILED,
                        "获取设备信息失败，请重试"
                )
                return
            }

            // An exception while adapting or delivering is logged and reported as a failed fetch.
            runCatching {
                // The checks above already rule out a null body and null data here.
                val body = apiResponse.body!!
                val data = (ZeusTransformUtils.preCheckCast(body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse).data!!
                // cacheAdaptedInfo also calls deliverInfo, so an exception thrown by the
                // callback's onSuccess is caught here too and is followed by an onFail call.
                cacheAdaptedInfo(data, callback)
            }.onFailure {
                CloudGameLogger.e(TAG, "adapt device info", it)
                callback?.onFail(
                        ERROR_FETCH_FAILED,
                        "获取设备信息失败，请重试"
                )
            }
        }
    }
}
