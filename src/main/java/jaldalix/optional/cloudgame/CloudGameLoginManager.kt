/*
 * Coordinates cloud game login: each public entry point queues a LoginRequest and asks the
 * AccountScene for an auth token, and LoginSceneListener pairs each token result with the oldest
 * queued request. From there it either hands the token to a GP-token callback or posts it, with
 * extra parameters, to the login endpoint. LoginTokenObserver consumes that response, stores
 * accessToken and ageType here, reports monitoring and event data, and notifies the caller. init
 * must run before any login, because it sets the scene listener, context and packageName. Token,
 * the auto/first-login flags and the pending queue are shared object state, and
 * logoutByGameAccount resets them.
 */
package jaldalix.optional.cloudgame

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result as CloudPlayResult
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.aweme.api.IAwemeService
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net.LoginNetApi
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.android.arch.lifecycle.Observer
import java.lang.ref.WeakReference
import java.util.LinkedList
import org.json.JSONObject

object CloudGameLoginManager {

    private const val TAG = "loginImpl"

    /**
     * Held weakly so this object does not keep the context alive. Being lateinit, reading it
     * before init throws, and ErrorDialogFunction catches that.
     */
    private lateinit var context: WeakReference<Context>

    private const val KEY_AUTO_LOGIN = "is_auto_login"
    private const val KEY_FIRST_LOGIN = "is_first_login"
    private const val DEFAULT_AUTO_LOGIN = true
    private const val DEFAULT_FIRST_LOGIN = false
    /**
     * Both flags are overwritten from the token extra on each token result and passed into the
     * event reports. Logout restores the defaults.
     */
    private var autoLogin = DEFAULT_AUTO_LOGIN
    private var firstLogin = DEFAULT_FIRST_LOGIN

    /**
     * Locally chosen error codes, kept apart from server codes. ERROR_TOKEN_EXPIRED is compared
     * with the SDK result code and is the only code that opens the error dialog.
     */
    private const val ERROR_WRONG_INTERFACE = -10
    private const val ERROR_RESULT_NULL = -99
    private const val ERROR_CODE_NULL = -199
    private const val ERROR_TOKEN_NULL = -299
    private const val ERROR_TOKEN_EXPIRED = 4020
    private const val UNKNOWN_MSG = "unknown"
    private const val SUCCESS_MSG = "success"

    /**
     * 登陆请求超时时间：毫秒
     */
    private const val LOGIN_TIMEOUT_MS = 20000L

    private const val UNKNOWN_AGE_TYPE = -1

    /**
     * Replaced by every login response, including with null on failure, so isLogin reflects only
     * the latest response.
     */
    private var accessToken: String? = null

    private var ageType: Int? = null

    //云游戏 token
    private var token: String? = null

    /**
     * Empty until init derives it from the SDK game id.
     */
    private var packageName = ""

    /**
     * FIFO queue. startLogin appends and each onCheckTokenResult polls one, so token results are
     * matched to requests in call order; a result that arrives with the queue empty has no
     * callback.
     */
    private val pendingLogins = LinkedList<LoginRequest>()

    /**
     * 支持登陆
     */
    fun login(callback: CloudGameLoginCallback) {
        // This login type carries no loginInfo. After the token arrives, the listener continues
        // with sendLoginRequest.
        startLogin(LoginRequest(LoginType.LOGIN_TYPE_OSDK_AWEME, null, callback))
    }

    fun init(context: Context) {
        this.context = WeakReference(context)
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        // Keeps the text before the first "###", e.g. "g123###x" gives "g123"; without the
        // delimiter the whole id is kept.
        packageName = sdkConfig.gameId.substringBefore("###")

        val scene: AccountScene = ByteCloudGameSdk.inst().getScene(AccountScene::class.java)
        // startLogin relies on this listener to receive the results of requestAuthToken.
        scene.setSceneListener(LoginSceneListener())
    }

    fun getTokenOrEmpty(): String {
        // Empty from the start of each login until a successful token result, and after logout.
        return token ?: ""
    }

    private fun adaptGpLoginExtra(extra: Map<String, *>?) {
        CloudGameLogger.i(TAG, "adaptGpLoginExtra on gp login, extra = $extra")
        // A null extra keeps the previous flags rather than restoring the defaults.
        if (extra == null) {
            return
        }

        // A missing or non-Boolean value falls back to the default, e.g. "is_auto_login" mapped to
        // the string "true" yields DEFAULT_AUTO_LOGIN.
        autoLogin = getExtraBooleanValue(extra, KEY_AUTO_LOGIN, DEFAULT_AUTO_LOGIN)
        firstLogin = getExtraBooleanValue(extra, KEY_FIRST_LOGIN, DEFAULT_FIRST_LOGIN)
        CloudEventImpl.updateGpLoginFlags(autoLogin, firstLogin)
        CloudGameLogger.i(TAG, "adaptGpLoginExtra, isAutoLogin = $autoLogin, isFirstLogin = $firstLogin")
    }

    private fun getExtraBooleanValue(extra: Map<String, *>, key: String, defaultValue: Boolean): Boolean {
        CloudGameLogger.i(TAG, "getExtraBooleanValue, extra = $extra, key = $key, defaultValue = $defaultValue")
        // The when subject is smart cast, so the else branch returns the map value as a Boolean.
        return when (val value = extra[key]) {
            null -> {
                CloudGameLogger.w(TAG, "getExtraBooleanValue, key = $key, but value is null")
                defaultValue
            }
            !is Boolean -> {
                CloudGameLogger.w(TAG, "getExtraBooleanValue, key = $key, but value is $value, type is not Boolean")
                defaultValue
            }
            else -> {
                CloudGameLogger.i(TAG, "getExtraBooleanValue, key = $key, value = $value")
                value
            }
        }
    }

    /**
     * 是否登陆
     */
    fun isLogin(): Boolean {
        // Null gives true from the elvis and so false here; "" or "  " are blank and give false;
        // any non-blank token gives true.
        return !(accessToken?.isBlank() ?: true)
    }

    /**
     * 获取用户年龄
     */
    fun getAgeType(): Int {
        return ageType ?: UNKNOWN_AGE_TYPE
    }


    /**
     * 获取登陆的accessToken
     */
    fun getAccessToken(): String {
        return accessToken ?: ""
    }

    /**
     * 通过业务方客户端登录code登录
     * @param gameLoginInfo 业务方客户端登录code信息
     */
    fun loginByGameAccount(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG, "loginByGameAccount call loginCode=${mask(gameLoginInfo.loginCode)}")
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val osdkType = coreDataService.osdkType
        // The game-account entry points and logout all refuse the Android_Merge osdk type with
        // ERROR_WRONG_INTERFACE before touching any state.
        if (osdkType == "Android_Merge") {
            callback.onResult(ERROR_WRONG_INTERFACE, "use osdkType Android_Merge, but call wrong interface", null)
            return
        }
        // A blank code is rejected before a token is requested, so nothing is queued.
        if(gameLoginInfo.loginCode.isNullOrBlank()){
            callback.onResult(ERROR_CODE_NULL, "game account login, but code is null", null)
        } else {
            startLogin(LoginRequest(LoginType.LOGIN_TYPE_GAME_ACCOUNT, gameLoginInfo, callback))
        }
    }

    /**
     * 获取GP-Token前置调用
     */
    fun loginByGameAccountGPTokenBefore(getGpTokenCallback: CloudGameGetGPTokenCallback) {
        CloudGameLogger.i(TAG, "loginByGameAccountGPTokenBefore: $getGpTokenCallback")
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val osdkType = coreDataService.osdkType
        if (osdkType == "Android_Merge") {
            getGpTokenCallback.onFailed(
                ERROR_WRONG_INTERFACE,
                "use osdkType Android_Merge, but call wrong interface"
            )
            return
        }
        // First half of a two-step flow: the listener passes the token and extra to onSuccess, and
        // the caller then passes its code to loginByGameAccountGPTokenAfter.
        startLogin(LoginRequest(pickGameAccountLoginType(), null, getGpTokenCallback))
    }

    /**
     * 通过业务方客户端登录code登录后置调用, 参数为获取GP-Token之后传入的code信息
     * @param gameLoginInfo 业务方客户端登录code信息
     */
    fun loginByGameAccountGPTokenAfter(gameLoginInfo: CloudGameLoginInfo, callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG, "loginByGameAccountGPTokenAfter call loginCode=${mask(gameLoginInfo.loginCode)}")
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val osdkType = coreDataService.osdkType
        if (osdkType == "Android_Merge") {
            callback.onResult(ERROR_WRONG_INTERFACE, "use osdkType Android_Merge, but call wrong interface", null)
            return
        }
        if(gameLoginInfo.loginCode.isNullOrBlank()){
            callback.onResult(ERROR_CODE_NULL, "game account login, but code is null", null)
        } else {
            // No new token is requested here; this uses the token stored by the earlier step's
            // result, and if there is none the request fails with ERROR_TOKEN_NULL.
            sendGameAccountLoginRequest(gameLoginInfo, pickGameAccountLoginType(), callback)
        }
    }

    /**
     * 通过业务方客户端登录code登出
     */
    fun logoutByGameAccount(callback: CloudGameLoginCallback) {
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val osdkType = coreDataService.osdkType
        if (osdkType == "Android_Merge") {
            callback.onResult(ERROR_WRONG_INTERFACE, "use osdkType Android_Merge, but call wrong interface", null)
            return
        }
        try {
            // Throwable is caught so that a host lacking this method does not abort logout; a null
            // service is skipped by the safe call.
            ServiceManager.getService(IAwemeService::class.java)?.clearDouYinAuthInfo()
        } catch (t: Throwable) {
            CloudGameLogger.e(TAG, "host NoSuchMethodError, aweme is old")
        }
        accessToken = null
        ageType = null
        token = null
        // After this, token results still in flight find no request, so no caller is notified of
        // them.
        pendingLogins.clear()
        autoLogin = DEFAULT_AUTO_LOGIN
        firstLogin = DEFAULT_FIRST_LOGIN
        CloudGameHealthManager.handleOsdkHealthStop()
        // Logout reports success as code 0 with an empty message and null data.
        callback.onResult(0, "", null)
    }

    private fun pickGameAccountLoginType(): LoginType {
        // 宿主为 ToB 或无法判断时走 V2, 否则走 GSDK
        val isHostToB = try {
            ServiceManager.getService(HostService::class.java).isHostToB
        } catch (t: Throwable) {
            null
        }

        // Null from the catch counts as ToB: null or true picks V2, and only an explicit false
        // picks GSDK.
        return if (isHostToB ?: true) {
            LoginType.LOGIN_TYPE_GAME_ACCOUNT_V2
        } else {
            LoginType.LOGIN_TYPE_GAME_ACCOUNT_GSDK
        }
    }

    // 记录登录请求并向云游戏 SDK 申请 token, 结果在 LoginSceneListener 中处理
    private fun startLogin(request: LoginRequest) {
        CloudGameLogger.i(TAG, "handldGPToken GPLoginInputStruct: $request")
        // Requests without loginInfo record an empty game user id together with the login type
        // value.
        CloudGameEnvService.updateGameUserId(request.loginInfo?.gameUserId ?: "", request.loginType.typeValue)
        CloudEventImpl.updateGameUserId(request.loginInfo?.gameUserId ?: "", request.loginType.typeValue)
        CloudGameMonitor.reportLogin(
            step = CloudGameMonitor.STAGE_START_LOGIN,
            success = true
        )
        CloudEventImpl.reportLoginRequest()
        // Cleared before requesting, so getTokenOrEmpty and sendGameAccountLoginRequest cannot use
        // the previous token while the new one is pending.
        token = null
        pendingLogins.add(request)
        // The result arrives asynchronously in LoginSceneListener.onCheckTokenResult.
        ByteCloudGameSdk.inst().getScene(AccountScene::class.java).requestAuthToken()
    }

    // 日志中不输出完整凭证
    private fun mask(value: String?): String {
        // No characters of the value are kept: null or "" gives "empty", anything else gives
        // "***".
        return if (value.isNullOrEmpty()) "empty" else "***"
    }

    /**
     * Receives token results from the AccountScene, turns them into a code and message, reports
     * them, and then routes success by the polled request's login type.
     */
    class LoginSceneListener : AccountScene.SceneListener {
        override fun onCheckTokenResult(
            result: CloudPlayResult?,
            token: String?,
            extra: Map<String, *>?
        ) {
            // Flags are updated before the reports below so they carry the values from this
            // result's extra.
            adaptGpLoginExtra(extra)

            // poll returns null on an empty queue, which leaves request and callback null.
            val request = pendingLogins.poll()
            val callback = request?.loginCallback
            CloudGameLogger.i(
                TAG,
                "login result: $result  token = ${mask(token)} callback = $callback"
            )

            var code = 0
            var message = SUCCESS_MSG
            // token为空 或者result为空或者callback为空 或者 result是错误的 都不应该进行后面的接口
            if (result == null || !result.isSuccess || token.isNullOrEmpty() || callback == null) {
                if (result != null) {
                    if (result.isSuccess && token.isNullOrEmpty()) {
                        code = ERROR_RESULT_NULL
                        message = "result is null"
                    } else if (!result.isSuccess) {
                        code = result.code
                        message = result.message ?: UNKNOWN_MSG
                    } else if (callback == null) {
                        code = -1
                        message = "callback is null"
                    }
                } else {
                    code = ERROR_RESULT_NULL
                    message = "result is null"
                }
            }
            // Success is decided only by the code computed above.
            val isSuccess = code == 0

            CloudGameMonitor.reportLogin(
                step =
                CloudGameMonitor.STAGE_GET_TOKEN,
                success = isSuccess,
                remark = "$result token is null? ${token == null} callback $callback"
            )

            SdkEventMessage.reportGpLoginResult(autoLogin, firstLogin, isSuccess, code, message)

            if (!isSuccess) {
                CloudEventImpl.onLoginResult(false, false, code, message, CloudEventImpl.GET_TOKEN)
                if (code == ERROR_TOKEN_EXPIRED) {
                    // The dialog needs the main thread, so it goes through runOnMainThread.
                    showErrorDialogOnMainThread()
                }
                if (callback != null) {
                    // Only these two callback types are notified; any other callback type is left
                    // without a result.
                    if (callback is CloudGameLoginCallback) {
                        callback.onResult(code, message, null)
                    } else if (callback is CloudGameGetGPTokenCallback) {
                        callback.onFailed(code, message)
                    }
                }
                return
            }
            // Qualified because the parameter shadows the field. sendGameAccountLoginRequest later
            // reads the stored token.
            CloudGameLoginManager.token = token
            val loginType = request?.loginType
            // Dispatch needs both a matching login type and callback type; any other pairing
            // stores the token but notifies no one.
            if(loginType == LoginType.LOGIN_TYPE_OSDK_AWEME && callback is CloudGameLoginCallback) {
                sendLoginRequest(callback)
            } else if (loginType == LoginType.LOGIN_TYPE_GAME_ACCOUNT && callback is CloudGameLoginCallback) {
                val loginInfo = request?.loginInfo
                // loginInfo is checked again here because the request reaches this point from the
                // queue, not directly from the public method.
                if(loginInfo == null || loginInfo.loginCode.isNullOrBlank()){
                    callback.onResult(ERROR_CODE_NULL, "game account login, but code is null", null)
                } else {
                    sendGameAccountLoginRequest(loginInfo, LoginType.LOGIN_TYPE_GAME_ACCOUNT, callback)
                }
            } else if ((loginType == LoginType.LOGIN_TYPE_GAME_ACCOUNT_GSDK
                        || loginType == LoginType.LOGIN_TYPE_GAME_ACCOUNT_V2)
                && callback is CloudGameGetGPTokenCallback) {
                CloudGameLogger.i(TAG, "SceneListener loginType: $loginType token: ${mask(token)} extra: $extra")
                callback.onSuccess(token, extra)
            }
        }
    }

    private fun sendLoginRequest(callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG, "loginRequest token=${mask(token)} packageName=${packageName}")
        val params = mutableMapOf<String, String>()
        params["token"] = token ?: ""
        // The Aweme login always sends osdk_type "1", whereas game-account logins map the actual
        // osdk type.
        params["osdk_type"] = "1"
        params["package_name"] = packageName

        postLoginRequest(params, callback)
    }

    private fun sendGameAccountLoginRequest(gameLoginInfo: CloudGameLoginInfo,
                                            loginType: LoginType,
                                            callback: CloudGameLoginCallback) {
        CloudGameLogger.i(TAG,
            "loginRequestWithGameLoginInfo token=${mask(token)} gameLoginInfo=$gameLoginInfo packageName=${packageName}"
        )
        // A token is required; in the After step it comes only from an earlier successful token
        // result.
        if(token.isNullOrBlank()){
            callback.onResult(ERROR_TOKEN_NULL, "game account login, but CloudGameToken is null", null)
            return
        }
        // Updated again with the real id, since a startLogin without loginInfo recorded an empty
        // game user id.
        CloudGameEnvService.updateGameUserId(gameLoginInfo.gameUserId ?: "", loginType.typeValue)
        CloudEventImpl.updateGameUserId(gameLoginInfo.gameUserId ?: "", loginType.typeValue)
        val params = mutableMapOf<String, String>()
        params["token"] = token ?: ""
        params["package_name"] = packageName
        val coreDataService = ServiceManager.getService(ICoreDataService::class.java)
        val osdkType = coreDataService.osdkType

        params["osdk_type"] = mapOsdkTypeToCode(osdkType)
        params["game_code"] = gameLoginInfo.loginCode ?: ""
        postLoginRequest(params, callback)
    }

    /**
     * Maps known osdk types to codes, e.g. "Android_GameId" gives "2". Other types are checked for
     * a data link before an activity link, and if neither applies they give "100".
     */
    private fun mapOsdkTypeToCode(osdkType: String): String {
        return when (osdkType) {
            "Android_Merge" -> {
                "1" //混合接入
            }
            "Android_GameId" -> {
                "2" //GameId接入
            }
            "Android_Official" -> {
                "3" //官方接入
            }
            else -> {
                if (CoreDataHelper.isDataLink()) {
                    "4" //数据包直链
                } else if (CoreDataHelper.isActivityLink()) {
                    "5" //活动页面直链
                } else {
                    "100" //其他
                }
            }
        }
    }

    private fun postLoginRequest(params: MutableMap<String, String>, callback: CloudGameLoginCallback) {
        // Main-looper handler; the observer receives this same instance because removeCallbacks
        // only drops posts made through that handler.
        val handler = Handler(Looper.getMainLooper())
        // 设置超时任务
        handler.postDelayed(LoginTimeoutTask, LOGIN_TIMEOUT_MS)

        val appId = ServiceManager.getService(ICoreDataService::class.java)?.config?.appId ?: ""
        params["app_id"] = appId
        val clickIdNature = CloudGameEnvService.getDouYinParam(CloudGameEnvService.CLICK_ID_NATURE)
        // Attribution JSON is added only when the click id nature is non-blank. putOpt skips null
        // values, so numeric fields that fail toLongOrNull are left out.
        if (!clickIdNature.isBlank()) {
            val obj = JSONObject()
            obj.putOpt("click_id_nature", clickIdNature)
            obj.putOpt("anchor_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.ANCHOR_ID))
            obj.putOpt("device_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.KEY_DEVICE_ID))
            obj.putOpt("room_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.KEY_ROOM_ID))
            obj.putOpt("video_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.VIDEO_ID))
            obj.putOpt("biz_mode", CloudGameEnvService.getDouYinParam(CloudGameEnvService.BIZ_MODE).toLongOrNull())
            obj.putOpt("is_ads", CloudGameEnvService.getDouYinParam(CloudGameEnvService.IS_ADS).toLongOrNull())
            obj.putOpt("req_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.REQ_ID))
            obj.putOpt("host_app_id", CloudGameEnvService.getDouYinParam(CloudGameEnvService.HOST_APP_ID).toLongOrNull())
            obj.putOpt("promote_scene", CloudGameEnvService.getDouYinParam(CloudGameEnvService.SCENE).toLongOrNull())
            obj.putOpt("os", CloudGameEnvService.getDouYinParam(CloudGameEnvService.OS_TYPE))
            params["attribution"] = obj.toString()
        }
        params["action_id"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.ACTION_ID)
        params["business_extra"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.NON_PRIVACY_COMMON_EXTRA)

        CloudGameEnvService.mergeCgLogExtra(params)
        // The login API returns a LiveData that emits the response.
        val data = ServiceManager.getService(IRetrofitService::class.java).getRetrofit(
            NetworkSettingsConfig.getInstance().cloudDomain
        ).create(LoginNetApi::class.java).login(params)

        // observeForever has no lifecycle owner, so the observer must remove itself after the
        // first response.
        data.observeForever(LoginTokenObserver(handler, LoginTimeoutTask, data, callback))
    }

    /**
     * Handles the single login response: cancels the timeout, stores the session fields, computes
     * the result code, reports it, and notifies the callback and the host.
     */
    class LoginTokenObserver(
        private val handler: Handler,
        private val timeoutTask: Runnable,
        private val liveData: LiveData<ApiResponse<CloudGameLoginResponse?>>,
        private val callback: CloudGameLoginCallback
    ) : Observer<ApiResponse<CloudGameLoginResponse?>> {
        override fun onChanged(response: ApiResponse<CloudGameLoginResponse?>?) {
            handleLoginResponse(response)
        }

        fun handleLoginResponse(response: ApiResponse<CloudGameLoginResponse?>?) {
            // Cancelled first, so a response that arrives in time never triggers the timeout
            // report.
            handler.removeCallbacks(timeoutTask)
            // Detached so later emissions do not run the login handling again.
            liveData.removeObserver(this)
            val loginResponse = response?.body
            val data = loginResponse?.data
            CloudGameLogger.i(TAG,"loginRequest data = ${data} logID = ${loginResponse?.logId}")

            // A missing data object records uid 0 and an empty open id.
            val passportUid = data?.passportUid ?: 0L
            val sdkOpenId = data?.sdkOpenId ?: ""
            recordEvent(passportUid, sdkOpenId)

            // Assigned before the success check, so a failed response clears the previous session
            // values.
            accessToken = data?.accessToken
            ageType = data?.ageType

            var code = 0
            var message = SUCCESS_MSG
            // Success needs a successful HTTP response, a successful body and a non-empty access
            // token.
            if (!(response?.isSuccessful == true && loginResponse?.isSuccess == true
                && !accessToken.isNullOrEmpty())
            ) {
                // A null body makes null != 0 true and so falls through to the HTTP status, e.g.
                // 500. A body code of 1001 gives 1001. A body code of 0 with an empty token gives
                // the HTTP status, e.g. 200, or -1 if that is missing.
                code = if (loginResponse?.code != 0) {
                    loginResponse?.code ?: response?.httpStatusCode ?: -1
                } else {
                    response?.httpStatusCode ?: -1
                }
                // The message falls back from the body message to the transport error message,
                // then to "unknown".
                message = loginResponse?.message ?: response?.errorMessage ?: UNKNOWN_MSG
            }
            val isSuccess = code == 0
            CloudGameMonitor.reportLogin(
                step =
                CloudGameMonitor.STAGE_TOKEN_TO_SESSION,
                success = isSuccess,
                remark = "${loginResponse?.code} ${loginResponse?.message} ${response?.httpStatusCode} ${response?.errorMessage}"
            )

            SdkEventMessage.reportOsdkLoginResult(autoLogin, firstLogin, isSuccess, code, message,
                data != null && data.isNewUser, passportUid, sdkOpenId)

            CloudEventImpl.onLoginResult(data != null && data.isNewUser, isSuccess, code, message, CloudEventImpl.TOKEN_TO_SESSION)

            if (isSuccess) {
                // The health manager starts with the login data on success and receives the
                // failure code otherwise.
                CloudGameHealthManager.handleOsdkHealthStart(data)
            } else {
                CloudGameHealthManager.handleOsdkHealthLoginFail(code)
            }

            // The callback runs before the host message below, which is sent whether or not login
            // succeeded, carrying an empty sdk_open_id on failure.
            callback.onResult(code, message, data)

            // 告知宿主internal sdk params
            val json = JSONObject()
            json.putOpt("sdk_open_id", sdkOpenId)
            CustomMessageManager.sendMessage(
                GameCustomMessage(CustomMessageManager.INTERNAL_SDK_PARAMS, json.toString()),
                InternalParamsCallback())

            CloudGameLogger.i(TAG, "login complete")

            // Both the normal path and the timeout path end by scheduling a log flush.
            AppLogUtil.scheduleDelayedFlush()
        }

        private fun recordEvent(uid: Long, sdkOpenId: String) {
            CloudGameEnvService.updateSdkOpenId(uid, sdkOpenId)
            CloudEventImpl.updateSdkOpenId(uid, sdkOpenId)
        }

        /**
         * Only logs the outcome of sending the internal params; login results are not affected.
         */
        class InternalParamsCallback : MessageCallback {
            override fun onSuccess() {
                CloudGameLogger.i(TAG, "send internal sdk params success")
            }

            override fun onFail(code: Int, errorMsg: String?) {
                CloudGameLogger.i(TAG, "send internal sdk params fail, code: $code, errorMsg: $errorMsg")
            }
        }
    }

    /**
     * A single shared Runnable, posted on each login and removed through the handler that posted
     * it.
     */
    object LoginTimeoutTask : Runnable {
        override fun run() {
            CloudGameMonitor.reportLogin(
                step =
                CloudGameMonitor.STAGE_TOKEN_TO_SESSION,
                success = false,
                remark = "login time out"
            )

            AppLogUtil.scheduleDelayedFlush()
        }
    }

    /**
     * Shows the login failure dialog when invoked; showErrorDialogOnMainThread runs it on the main
     * thread.
     */
    object ErrorDialogFunction : () -> Unit {

        override fun invoke() {
            showErrorDialog()
        }

        private fun showErrorDialog() {
            try {
                // No dialog is shown if the context is gone, is not an Activity, or is finishing
                // or destroyed. The catch also covers reading context before init.
                val activity = context.get() as? Activity
                CloudGameLogger.i(TAG, "showErrorDialog activity $activity")
                if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                    val dialog = CloudGameDialog(activity)
                    dialog.setTitle("登陆失败")
                    dialog.setDesc("网络连接失败，请更换网络")
                    dialog.setRightButton("我知道了", DismissDialogFunction(dialog))
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                }
            } catch (t: Throwable) {
                CloudGameLogger.e(TAG, "showErrorDialog", t)
            }
        }

        /**
         * Closes the dialog it was created with when the dialog's button is pressed.
         */
        class DismissDialogFunction(
            private val dialog: CloudGameDialog
        ) : () -> Unit {
            override fun invoke() {
                dismissDialog()
            }

            private fun dismissDialog() {
                dialog.dismiss()
            }
        }
    }

    private fun showErrorDialogOnMainThread() {
        runOnMainThread(MainThreadFunction(ErrorDialogFunction))
    }

    /**
     * Wraps a function so that it can be handed to runOnMainThread.
     */
    internal class MainThreadFunction(
        private val function: () -> Unit
    ) :
        () -> Unit {
        override fun invoke() {
            function()
        }
    }

    private fun runOnMainThread(function: () -> Unit) {
        // On the main thread the function runs synchronously; from any other thread it is posted
        // to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function()
        } else {
            val handler = Handler(Looper.getMainLooper());
            handler.post(MainThreadRunnable(function))
        }
    }

    /**
     * Adapts a function to a Runnable so it can be passed to Handler.post.
     */
    private class MainThreadRunnable(
        private val function: () -> Unit
    ) :
        Runnable {
        override fun run() {
            function()
        }
    }
}
