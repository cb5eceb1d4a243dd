/*
 * Collects cloud-game login, payment and session events and passes them on to three places: the
 * in-service event reporter, the AppLog header and user-id state, and either the data-link service
 * or the built-in commercial events. Each report goes to OsdkEventReporter first.
 * callOmnichannelOrElse then picks the data-link branch when CoreDataHelper reports omnichannel
 * mode and the CommercializeEvent branch otherwise, and it swallows any failure. Header writes go
 * through updateHeaderInfo, which prefers setHeaderInfoAllTimes and drops to the lazily resolved
 * host IAppLogService when that call fails. Login and pay results end with an immediate flush
 * through callHostOrFallback.
 */
package jaldalix.optional.cloudgame

import com.bytedance.applog.AppLog
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.datalink.api.inner.IDataLinkInnerService
import org.json.JSONObject

object CloudEventImpl {

    private const val TAG = "CloudEventImpl"

    /**
     * These keys are shared by the common event params and the AppLog header, so both carry the
     * same names for game user id, login type, passport uid and open id.
     */
    private const val GAME_USER_ID_KEY = "game_user_id"
    private const val CG_LOGIN_TYPE_KEY = "cg_login_type"
    private const val PASSPORT_UID_KEY = "passport_uid"
    private const val SDK_OPEN_ID_KEY = "sdk_open_id"
    private const val UNIQUE_ID_KEY = "unique_id"
    /**
     * This is the source label passed to the register and login reports and to their data-link
     * calls.
     */
    private const val CLOUD_GAME_KEY = "cloud_game"

    const val GET_TOKEN = "get_token"
    const val TOKEN_TO_SESSION = "token_to_session"
    const val NEW_PATH = "new_path"
    const val OLD_PATH = "old_path"

    /**
     * The gp flags and login_type go only into common params, never into the AppLog header.
     */
    private const val GP_IS_AUTO_LOGIN_KEY = "gp_is_auto_login"
    private const val GP_IS_FIRST_LOGIN_KEY = "gp_is_first_login"
    private const val LOGIN_TYPE_KEY = "login_type"

    // 登录类型：自动登录为0，非自动登录为3
    private const val LOGIN_TYPE_DEFAULT = 0
    /**
     * Chosen in updateGpLoginFlags and stored as an Int, unlike the two gp flags, which are stored
     * as strings.
     */
    private const val LOGIN_TYPE_FALLBACK = 3

    // 延迟获取宿主AppLog服务
    private val appLogServiceLazy: Lazy<IAppLogService> = lazy { AppLogServiceProvider() }

    /**
     * Resolved only on the first read of appLogServiceLazy, so ServiceManager is not asked until a
     * fallback header write, a user-id change or a flush needs the host service. The default lazy
     * mode synchronizes that first resolution, and a throwing resolution leaves the value unset,
     * so the next read tries again.
     */
    private object AppLogServiceProvider : () -> IAppLogService {
        override fun invoke(): IAppLogService =
            ServiceManager.getService(IAppLogService::class.java)
    }

    private fun resolveAppLogService(): IAppLogService = appLogServiceLazy.value

    @JvmStatic
    fun callHostOrFallback(
        action: () -> Unit,
        fallback: () -> Unit,
    ) {
        try {
            action()
        } catch (throwable: Throwable) {
            // 调用失败时，仅在AppLog已初始化的情况下使用兼容调用
            if (AppLog.getInitConfig() != null) {
                fallback()
            } else {
                CloudGameLogger.error(TAG, "host NoSuchMethodError, and AppLog default not init")
            }
        }
    }

    /**
     * The mode check and whichever branch runs share one try. A throwing isOmnichannel, getService
     * or report call is therefore logged as a warning and never reaches the caller, and the other
     * branch is not tried instead.
     */
    private inline fun callOmnichannelOrElse(
        omnichannelCall: () -> Unit,
        fallbackCall: () -> Unit,
    ) {
        try {
            if (CoreDataHelper.isOmnichannel()) {
                omnichannelCall()
            } else {
                fallbackCall()
            }
        } catch (throwable: Throwable) {
            CloudGameLogger.warn(TAG, "omnichannelCall, but error!!", throwable)
        }
    }

    // 获取房间信息后将room_id写入header
    private object RoomInfoCallback : Scene.CallBack<RoomInfo> {
        /**
         * A null room or a null rtcRoomId is ignored. Otherwise a one-entry map is sent, which
         * always passes the non-empty check in updateHeaderInfo.
         */
        override fun onResult(roomInfo: RoomInfo?) {
            if (roomInfo == null) return
            roomInfo.rtcRoomId?.let { rtcRoomId ->
                CloudGameLogger.info(TAG, "initRtcRoomId, roomId = $rtcRoomId")
                updateHeaderInfo(hashMapOf("room_id" to rtcRoomId))
            }
        }
    }

    /**
     * Has the same steps as initCloudEventEnv. The environment header is written first, and
     * room_id arrives later as its own header update once RoomInfoCallback gets a result.
     */
    fun initCloudEventEnvPre() {
        CloudGameLogger.info(TAG, "initCloudEventEnvPre")
        updateHeaderInfo(getAppLogHeaderInfo())
        fetchRoomInfo()
    }

    fun initCloudEventEnv() {
        CloudGameLogger.info(TAG, "initCloudEventEnv")
        updateHeaderInfo(getAppLogHeaderInfo())
        fetchRoomInfo()
    }

    /**
     * runCatching discards any failure of inst() or getRoomInfo. A failing SDK call therefore
     * leaves the header without room_id instead of aborting initialisation.
     */
    private fun fetchRoomInfo() {
        kotlin.runCatching {
            ByteCloudGameSdk.inst().getRoomInfo(RoomInfoCallback)
        }
    }

    /**
     * Empty maps are dropped with a warning. Any failure in the first block, including getService,
     * switches to setHeaderInfo on the lazy host service, and an exception from that fallback is
     * not caught. Callers pass only the keys they change; for example, updateGameUserId sends two
     * keys.
     */
    fun updateHeaderInfo(headerInfo: HashMap<String, Any>) {
        CloudGameLogger.info(TAG, "updateHeaderInfo header info = $headerInfo")
        if (headerInfo.isEmpty()) {
            CloudGameLogger.warn(TAG, "updateHeaderInfo but header info is empty")
            return
        }
        // 优先使用setHeaderInfoAllTimes，不支持时使用setHeaderInfo
        runCatching {
            ServiceManager.getService(IAppLogInitService::class.java)
                .setHeaderInfoAllTimes(headerInfo)
            CloudGameLogger.info(TAG, "updateHeaderInfo setHeaderInfoAllTimes")
        }.onFailure {
            resolveAppLogService().setHeaderInfo(headerInfo)
            CloudGameLogger.info(TAG, "do not support setHeaderInfoAllTimes, use setHeaderInfo")
        }
    }

    /**
     * is_cloud_game_init is always 1, while is_cloud_game is 1 only when running in cloud. Outside
     * cloud the map is still built and returned with is_cloud_game = 0, after an error log.
     */
    private fun getAppLogHeaderInfo(): HashMap<String, Any> {
        val headerInfo = hashMapOf<String, Any>()
        headerInfo["is_cloud_game_init"] = 1
        if (!CloudGameEnvService.isRunningCloud()) {
            CloudGameLogger.error(TAG, "getAppLogHeaderInfo but is not in cloud")
        }
        val isCloudGame = if (CloudGameEnvService.isRunningCloud()) 1 else 0
        headerInfo["is_cloud_game"] = isCloudGame
        val clickId = CloudGameEnvService.getDouYinParam(CloudGameEnvService.CLICK_ID)
        // click_id and game_id are added only when non-blank, so a missing value leaves the key
        // out instead of sending an empty string.
        if (clickId.isNotBlank()) {
            headerInfo["click_id"] = clickId
        }
        val gameId = CloudGameEnvService.getDouYinParam(CloudGameEnvService.GAME_ID)
        if (gameId.isNotBlank()) {
            headerInfo["game_id"] = gameId
        }
        // Extra params are copied before the fixed keys below. An extra key equal to one of them,
        // such as host_os_type, is overwritten by the fixed value, and blank extras are skipped.
        CloudGameEnvService.getCgLogExtraParams().forEach {
            if (it.value.isNotBlank()) {
                headerInfo[it.key] = it.value
            }
        }
        // Unlike the keys above, these are written even when blank, so the header always holds
        // every one of them.
        headerInfo["cg_launch_scene"] = CloudGameEnvService.getCloudGameLaunchScene()
        headerInfo["host_os_type"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.OS_TYPE)
        headerInfo["cg_action_id"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.ACTION_ID)
        headerInfo["dy_did"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.KEY_DEVICE_ID)
        headerInfo["dy_user_id"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.USER_ID)
        headerInfo["host_app_id"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.HOST_APP_ID)
        headerInfo["host_app_version"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.APP_VERSION)
        headerInfo["cg_host_user_agent"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.UA)
        headerInfo["cg_host_ip"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.IP)
        // DEVICE_TYPE is used only when DEVICE_MODEL is blank; for example, model "" and type "X"
        // stores "X".
        headerInfo["cg_host_device_model"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.DEVICE_MODEL).ifBlank {
            CloudGameEnvService.getDeviceInfo(CloudGameEnvService.DEVICE_TYPE)
        }
        headerInfo["cg_host_android_id"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.ANDROID_ID)
        headerInfo["cg_host_idfa"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.IDFA)
        headerInfo["cg_host_oaid"] = CloudGameEnvService.getDeviceInfo(CloudGameEnvService.OAID)
        CloudGameLogger.info(TAG, "getAppLogHeaderInfo params = $headerInfo")
        return headerInfo
    }

    /**
     * Blank ids are ignored. link_id is both registered as a param and put into the osdk_open_game
     * JSON. runCatching swallows failures, so a throw from addParamsInfo also skips the event.
     */
    fun reportLinkId(linkId: String) {
        kotlin.runCatching {
            if (linkId.isNotBlank()) {
                // 添加事件参数 link_id
                ServiceManager.getService(IAppLogInitService::class.java).appLogEventHandler
                    .addParamsInfo("link_id", linkId)
                // 上报 osdk_open_game 事件，携带 link_id
                ServiceManager.getService(ICoreDataService::class.java).sendLog(
                    "osdk_open_game",
                    JSONObject().apply {
                        put("link_id", linkId)
                    }
                )
            }
        }
    }

    /* 云游戏登录状态更新 */
    fun updateGameUserId(gameUserId: String, cgLoginType: String) {
        // Common params are set before the header. The two-key header map is never empty, so
        // updateHeaderInfo always attempts the write.
        CloudGameLogger.info(
            TAG,
            "updateGameUserId gameUserId = $gameUserId, cgLoginType = $cgLoginType"
        )
        // 添加通用参数
        OsdkEventReporter.putCommonParam(GAME_USER_ID_KEY, gameUserId)
        OsdkEventReporter.putCommonParam(CG_LOGIN_TYPE_KEY, cgLoginType)

        // update header
        val headerInfo = hashMapOf<String, Any>(
            GAME_USER_ID_KEY to gameUserId,
            CG_LOGIN_TYPE_KEY to cgLoginType
        )
        updateHeaderInfo(headerInfo)
    }

    /* gp sdk登录状态更新 */
    fun updateGpLoginFlags(gpIsAutoLogin: Boolean, gpIsFirstLogin: Boolean) {
        // 添加通用参数
        OsdkEventReporter.putCommonParam(GP_IS_AUTO_LOGIN_KEY, gpIsAutoLogin.toString())
        OsdkEventReporter.putCommonParam(GP_IS_FIRST_LOGIN_KEY, gpIsFirstLogin.toString())
        // For example, gpIsAutoLogin = false gives login_type 3. The two flags are stored as the
        // strings "true" or "false".
        val loginType = if (gpIsAutoLogin) {
            LOGIN_TYPE_DEFAULT
        } else {
            LOGIN_TYPE_FALLBACK
        }
        OsdkEventReporter.putCommonParam(LOGIN_TYPE_KEY, loginType)
    }

    /* 云游戏用户ID更新 */
    fun updateSdkOpenId(passportUid: Long, sdkOpenId: String) {
        // passport_uid is stored as a Long in both the common params and the header. The mode
        // check below sits outside any try, so a failure in isOmnichannel, getService or
        // setUserUniqueID reaches the caller.
        CloudGameLogger.info(
            TAG,
            "updateSdkOpenId passportUid = $passportUid, sdkOpenId = $sdkOpenId"
        )
        // 添加通用参数
        OsdkEventReporter.putCommonParam(PASSPORT_UID_KEY, passportUid)
        OsdkEventReporter.putCommonParam(SDK_OPEN_ID_KEY, sdkOpenId)

        // update header
        if (CoreDataHelper.isOmnichannel()) {
            // 全链路模式
            val headerInfo = hashMapOf<String, Any>()
            // In omnichannel mode only the two ids go into the header, and the core-data and
            // AppLog user unique ids are left unchanged.
            headerInfo[PASSPORT_UID_KEY] = passportUid
            headerInfo[SDK_OPEN_ID_KEY] = sdkOpenId
            updateHeaderInfo(headerInfo)
        } else {
            // 非全链路模式
            // 修改CoreData User UniqueID
            ServiceManager.getService(ICoreDataService::class.java).setUserUniqueId(sdkOpenId)
            // 修改AppLog UserID
            resolveAppLogService().setUserUniqueID(sdkOpenId)
            // 修改全局header
            val headerInfo = hashMapOf<String, Any>(
                UNIQUE_ID_KEY to sdkOpenId,
                PASSPORT_UID_KEY to passportUid,
                SDK_OPEN_ID_KEY to sdkOpenId,
            )
            // unique_id in the header is also set to sdkOpenId, matching the user unique id just
            // given to the core-data and AppLog services.
            updateHeaderInfo(headerInfo)
        }
    }

    /**
     * Sends the launch event with a null params object. No header or common params are set here.
     */
    fun reportCloudGameLaunch() {
        CloudGameLogger.info(TAG, "onCloudGameLaunch")
        // 上报云游启动事件
        ServiceManager.getService(ICoreDataService::class.java)
            .sendLog("osdk_cloud_game_launch", null)
    }

    /**
     * duration is forwarded as given, with no range check, so zero or negative values pass
     * through.
     */
    fun reportPlaySession(duration: Int) {
        CloudGameLogger.info(TAG, "onPlaySession duration = $duration")
        // 上报游玩时长
        OsdkEventReporter.reportPlaySession(duration)
    }

    /**
     * Reached only from onLoginResult when isNewUserForRegister is true, so the register events
     * come before that login's login_result. In omnichannel mode only a success reaches data-link;
     * otherwise CommercializeEvent gets both outcomes.
     */
    private fun onLoginRegister(isSuccess: Boolean, errorType: Int, errorMsg: String) {
        CloudGameLogger.info(TAG, "onLoginRegister isSuccess = $isSuccess")
        // 上报服务内事件 login_register
        OsdkEventReporter.reportLoginRegister(isSuccess, errorType, errorMsg, CLOUD_GAME_KEY)
        // 注册回传
        callOmnichannelOrElse(
            {
                // 全链路模式下，通过datalink回传注册
                RegisterAccountAction(isSuccess)()
            },
            {
                // 非全链路模式下，上报AppLog内置事件
                RegisterEventAction(isSuccess)()
            }
        )
    }

    // 上报登录请求事件
    fun reportLoginRequest() {
        // In omnichannel mode only the in-service login_request is reported. The no-op branch
        // still goes through callOmnichannelOrElse.
        CloudGameLogger.info(TAG, "onLoginRequest")
        // 上报服务内事件 login_request
        OsdkEventReporter.reportLoginRequest()
        // 登录事件
        callOmnichannelOrElse(
            {
                // do nothing
                LoginRequestNoOp()
            },
            {
                // AppLog内置事件login_request
                LoginRequestAction()
            }
        )
    }

    /**
     * The order is: optional register events, in-service login_result, the mode-specific login
     * report, then a flush. failStep reaches only OsdkEventReporter. The flush tries the host
     * IAppLogService first and uses AppLog.flush only if that throws and AppLog is initialised.
     */
    fun onLoginResult(
        isNewUserForRegister: Boolean,
        isSuccess: Boolean,
        errorType: Int,
        failMsg: String,
        failStep: String
    ) {
        CloudGameLogger.info(
            TAG,
            "onLoginResult isNewUserForRegister = $isNewUserForRegister, isSuccess = $isSuccess"
        )
        if (isNewUserForRegister) {
            onLoginRegister(isSuccess, errorType, failMsg)
        }
        // 上报服务内事件 login_result
        OsdkEventReporter.reportLoginResult(isSuccess, errorType, failMsg, failStep)
        // 登录事件
        callOmnichannelOrElse(
            {
                // 通过datalink回传登录
                AccountLoginAction(isSuccess)()
            },
            {
                // 登录内置事件login
                LoginResultAction(isSuccess)()
            }
        )
        // 登录后立即上报
        callHostOrFallback(
            {
                // Calling the object runs its invoke(), so the lambda performs the flush rather
                // than just naming the object.
                ServiceFlushAction()
            },
            {
                AppLogFlushAction()
            }
        )
    }

    /**
     * Failures are not sent to data-link. The user id comes from the CloudGameEnvService param
     * GAME_USER_ID, not from the value given to updateGameUserId.
     */
    private class RegisterAccountAction(private val isSuccess: Boolean) : Function0<Unit> {
        override fun invoke() {
            if (isSuccess) {
                ServiceManager.getService(IDataLinkInnerService::class.java).onAccountRegister(
                    CloudGameEnvService.getDouYinParam(CloudGameEnvService.GAME_USER_ID),
                    CLOUD_GAME_KEY
                )
            }
        }
    }

    /**
     * Forwards both success and failure.
     */
    private class RegisterEventAction(private val isSuccess: Boolean) : Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportRegister(isSuccess, CLOUD_GAME_KEY)
        }
    }

    private object LoginRequestNoOp : Function0<Unit> {
        override fun invoke() {
            // do nothing
        }
    }

    private object LoginRequestAction : Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportLoginRequest(CLOUD_GAME_KEY)
        }
    }

    /**
     * Runs on success only, with the same GAME_USER_ID param as RegisterAccountAction and 0 as the
     * third argument.
     */
    private class AccountLoginAction(private val isSuccess: Boolean) : Function0<Unit> {
        override fun invoke() {
            if (isSuccess) {
                ServiceManager.getService(IDataLinkInnerService::class.java).onAccountLogin(
                    CloudGameEnvService.getDouYinParam(CloudGameEnvService.GAME_USER_ID),
                    CLOUD_GAME_KEY,
                    0
                )
            }
        }
    }

    private class LoginResultAction(private val isSuccess: Boolean) : Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportLogin(isSuccess, CLOUD_GAME_KEY)
        }
    }

    /**
     * Any throw here, including from resolving the lazy service, makes callHostOrFallback consider
     * AppLogFlushAction.
     */
    private object ServiceFlushAction : Function0<Unit> {
        override fun invoke() {
            resolveAppLogService().flush()
        }
    }

    /**
     * Flushes the default AppLog instance directly. It is reached only through callHostOrFallback,
     * after AppLog init is confirmed.
     */
    private object AppLogFlushAction : Function0<Unit> {
        override fun invoke() {
            AppLog.flush()
        }
    }

    private class CreateProductRequestAction(private val info: CloudGamePayInfo) :
        Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportCreateProduct(info)
        }
    }

    private object CreateProductNoOp : Function0<Unit> {
        override fun invoke() {
            // do nothing
        }
    }

    /**
     * Omnichannel mode runs CreateProductNoOp, so only the in-service event is sent; otherwise
     * CommercializeEvent also gets the product info.
     */
    fun onCreateProductRequest(info: CloudGamePayInfo) {
        CloudGameLogger.info(TAG, "onCreateProductRequest info = $info")
        // 上报服务内事件 create_product_request
        OsdkEventReporter.reportCreateProductRequest(info)
        // 统计AppLog内置事件create_product_request
        callOmnichannelOrElse(
            {
                // 全链路模式下不上报
                CreateProductNoOp()
            },
            {
                // AppLog内置事件create_product_request
                CreateProductRequestAction(info)()
            }
        )
    }

    /**
     * The create-product result is reported to CommercializeEvent as a checkout, for both
     * outcomes.
     */
    private class CreateProductResultAction(private val info: CloudGamePayInfo, private val isSuccess: Boolean) :
        Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportCheckout(info, isSuccess)
        }
    }

    private object CreateProductResultNoOp : Function0<Unit> {
        override fun invoke() {
            // do nothing
        }
    }

    /**
     * orderId, outOrderId, scheme, errorType and failMsg reach only OsdkEventReporter. The
     * CommercializeEvent branch gets just info and isSuccess, and omnichannel mode sends nothing
     * beyond the in-service event.
     */
    fun onCreateProductResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        errorType: Int,
        failMsg: String
    ) {
        CloudGameLogger.info(
            TAG,
            "onCreateProductResult info = $info, orderId = $orderId, outOrderId = $outOrderId, isSuccess = $isSuccess"
        )
        // 上报服务内事件 create_product_result
        OsdkEventReporter.reportCreateProductResult(
            info,
            orderId,
            outOrderId,
            scheme,
            isSuccess,
            errorType,
            failMsg
        )
        // 统计AppLog内置事件 create_product_result
        callOmnichannelOrElse(
            {
                // 全链路模式下不上报
                CreateProductResultNoOp()
            },
            {
                // AppLog内置事件create_product_result
                CreateProductResultAction(info, isSuccess)()
            }
        )
    }

    private class PayRequestAction(private val info: CloudGamePayInfo) : Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportPayRequest(info)
        }
    }

    private object PayRequestNoOp : Function0<Unit> {
        override fun invoke() {
            // do nothing
        }
    }

    /**
     * scheme and payPathMethod reach only OsdkEventReporter. Omnichannel mode skips the built-in
     * pay_request.
     */
    fun onPayRequest(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        payPathMethod: String,
    ) {
        CloudGameLogger.info(
            TAG,
            "onPayRequest info = $info, orderId = $orderId, outOrderId = $outOrderId, payPathMethod = $payPathMethod"
        )
        // 上报服务内事件 pay_request
        OsdkEventReporter.reportPayRequest(info, orderId, outOrderId, scheme, payPathMethod)
        // 统计AppLog内置事件pay_request
        callOmnichannelOrElse(
            {
                // 全链路模式下不上报
                PayRequestNoOp()
            },
            {
                // AppLog内置事件pay_request
                PayRequestAction(info)()
            }
        )
    }

    /**
     * Runs on success only. A null cpOrderId, productId, productName or productDesc becomes an
     * empty string, the second and fifth arguments are always empty, and the two order ids travel
     * in the extra map. amountInCent is passed unchanged.
     */
    private class PayDataLinkAction(
        private val isSuccess: Boolean,
        private val info: CloudGamePayInfo,
        private val orderId: String,
        private val outOrderId: String
    ) : Function0<Unit> {
        override fun invoke() {
            if (isSuccess) {
                ServiceManager.getService(IDataLinkInnerService::class.java).onPay(
                    CloudGameEnvService.getDouYinParam(CloudGameEnvService.GAME_USER_ID), "",
                    info.cpOrderId ?: "",
                    info.amountInCent,
                    "",
                    info.productId ?: "",
                    info.productName ?: "",
                    info.productDesc ?: "",
                    HashMap<String, Any>().apply {
                        put("order_id", orderId)
                        put("out_order_id", outOrderId)
                    })
            }
        }

    }

    /**
     * Reports both outcomes, together with the order ids.
     */
    private class PayResultAction(
        private val info: CloudGamePayInfo,
        private val orderId: String,
        private val outOrderId: String,
        private val isSuccess: Boolean
    ) :
        Function0<Unit> {
        override fun invoke() {
            CommercializeEvent.reportPayResult(info, orderId, outOrderId, isSuccess)
        }
    }

    /**
     * Performs the same flush as ServiceFlushAction, with AppLogFlushAfterPayAction as its
     * fallback, just as on the login path.
     */
    private object ServiceFlushAfterPayAction : Function0<Unit> {
        override fun invoke() {
            resolveAppLogService().flush()
        }
    }

    private object AppLogFlushAfterPayAction : Function0<Unit> {
        override fun invoke() {
            AppLog.flush()
        }
    }

    /**
     * Follows the same order as onLoginResult: in-service pay_result, then the mode-specific
     * report, then an immediate flush. A failed data-link or CommercializeEvent call is only
     * logged, so the flush still runs.
     */
    fun onPayResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        errorType: Int,
        failMsg: String,
        payPathMethod: String,
    ) {
        CloudGameLogger.info(
            TAG,
            "onPayResult info = $info, orderId = $orderId, outOrderId = $outOrderId, isSuccess = $isSuccess"
        )
        OsdkEventReporter.reportPayResult(
            info,
            orderId,
            outOrderId,
            scheme,
            isSuccess,
            errorType,
            failMsg,
            payPathMethod
        )
        // 支付结果回传
        callOmnichannelOrElse(
            {
                // 全链路模式下，调用datalink的onPay接口回传
                PayDataLinkAction(isSuccess, info, orderId, outOrderId)()
            },
            {
                // AppLog内置事件pay_result
                PayResultAction(info, orderId, outOrderId, isSuccess)()
            }
        )

        // 支付上传
        callHostOrFallback(
            {
                // 立即触发AppLog上传
                ServiceFlushAfterPayAction()
            },
            {
                // 立即触发AppLog上传
                AppLogFlushAfterPayAction()
            }
        )
    }
}
