/*
 * Reports login, registration and purchase-flow analytics events for cloud games. Each public
 * method returns early only when FLAG_DISABLED is true. Otherwise it builds its payload from the
 * arguments or a CloudGamePayInfo, either as a JSONObject or as direct helper arguments. It then
 * hands two lambdas to CloudEventImpl.callHostOrFallback: one sends through the host
 * IAppLogService, the other goes straight to AppLog or GameReportHelper. All methods share the
 * host service, which is looked up lazily once.
 */
package jaldalix.optional.cloudgame

import com.bytedance.applog.AppLog
import com.bytedance.applog.game.GameReportHelper
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import org.json.JSONObject

object CommercializeEvent {
    // ==================== 常量 ====================

    private const val TAG = "CommercializeEvent"

    // 参数key常量
    private const val CONTENT_TYPE_KEY = "content_type"
    private const val CONTENT_NAME_KEY = "content_name"
    private const val CONTENT_ID_KEY = "content_id"
    private const val CONTENT_NUM_KEY = "content_num"
    private const val METHOD_KEY = "method"
    private const val PAYMENT_CHANNEL_KEY = "payment_channel"
    private const val CURRENCY_KEY = "currency"
    private const val IS_SUCCESS_KEY = "is_success"
    private const val CURRENCY_AMOUNT_KEY = "currency_amount"
    private const val CP_ORDER_ID_KEY = "cp_order_id"
    private const val ORDER_ID_KEY = "order_id"
    private const val OUT_ORDER_ID_KEY = "out_order_id"

    /**
     * Checked first in every report method; because it is false, no method returns early.
     */
    private const val FLAG_DISABLED = false

    // 默认值常量
    private const val DEFAULT_STRING = ""
    private const val DEFAULT_INT_ONE = 1
    /**
     * Passed by reportCheckout as a literal string, not as a null reference.
     */
    private const val STR_NULL = "NULL"
    /**
     * Every payment-related event labels its amount with this currency code, whatever payInfo
     * holds.
     */
    private const val CURRENCY_CNY = "CNY"

    // 事件类型常量
    private const val DT_CREATE_PRODUCT_REQUEST_EVENT = "dt_create_product_request"

    private const val DT_LOGIN_REQUEST_EVENT = "dt_login_request"

    private const val DT_PAY_REQUEST_EVENT = "dt_pay_request"

    private const val PURCHASE_EVENT = "purchase"

    private const val YES = "yes"
    private const val NO = "no"

    /**
     * Resolved through ServiceManager on first access and then cached. Lazy's default mode
     * synchronizes that first lookup across threads.
     */
    private val appLogService: IAppLogService by lazy {
        ServiceManager.getService(IAppLogService::class.java)
    }

    /**
     * Every host-path lambda reads the service through here, so the lookup happens only once such
     * a lambda actually runs.
     */
    private fun fetchAppLogService(): IAppLogService {
        return appLogService
    }

    /**
     * 上报注册成功/失败
     */
    fun reportRegister(success: Boolean, registerMethod: String) {
        if (FLAG_DISABLED) return

        // Registration and login results go through dedicated helper methods rather than a JSON
        // event, so no params object is built.
        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventRegister(registerMethod, success) },
            fallback = { GameReportHelper.onEventRegister(registerMethod, success) }
        )
    }

    /**
     * 上报用户发起登录请求
     */
    fun reportLoginRequest(loginMethod: String) {
        if (FLAG_DISABLED) return

        val params = JSONObject()

        // A failed put is swallowed without logging, and the event is still sent with whatever
        // keys were added.
        runCatching {
            params.put(METHOD_KEY, loginMethod)
        }

        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventV3(DT_LOGIN_REQUEST_EVENT, params, DEFAULT_INT_ONE) },
            fallback = { AppLog.onEventV3(DT_LOGIN_REQUEST_EVENT, params, DEFAULT_INT_ONE) }
        )
    }

    /**
     * 上报登录成功/失败
     */
    fun reportLogin(success: Boolean, loginMethod: String) {
        if (FLAG_DISABLED) return

        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventLogin(loginMethod, success) },
            fallback = { GameReportHelper.onEventLogin(loginMethod, success) }
        )
    }

    /**
     * 上报生成订单
     */
    fun reportCreateProduct(
        payInfo: CloudGamePayInfo
    ) {
        if (FLAG_DISABLED) return

        val params = JSONObject()

        runCatching {
            // Null product strings are replaced with DEFAULT_STRING so each content key is
            // present. If a put throws, later keys are skipped silently, but the event is still
            // sent.
            payInfo.productType.let { params.put(CONTENT_TYPE_KEY, it ?: DEFAULT_STRING) }
            payInfo.productName.let { params.put(CONTENT_NAME_KEY, it ?: DEFAULT_STRING) }
            payInfo.productId.let { params.put(CONTENT_ID_KEY, it ?: DEFAULT_STRING) }
            payInfo.productNumber.let { params.put(CONTENT_NUM_KEY, it) }
        }

        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventV3(DT_CREATE_PRODUCT_REQUEST_EVENT, params, DEFAULT_INT_ONE) },
            fallback = { AppLog.onEventV3(DT_CREATE_PRODUCT_REQUEST_EVENT, params, DEFAULT_INT_ONE) }
        )
    }

    /**
     * 上报结账
     */
    fun reportCheckout(payInfo: CloudGamePayInfo, isSuccess: Boolean) {
        if (FLAG_DISABLED) return

        // Both branches must receive the same arguments in the same order. Nulls become an empty
        // literal here rather than DEFAULT_STRING, and the amount is passed exactly as stored in
        // amountInCent.
        CloudEventImpl.callHostOrFallback(
            action = {
                fetchAppLogService().onEventCheckOut(
                    payInfo.productType ?: "",
                    payInfo.productName ?: "",
                    payInfo.productId ?: "",
                    payInfo.productNumber,
                    false,
                    STR_NULL,
                    CURRENCY_CNY,
                    isSuccess,
                    payInfo.amountInCent
                )
            },
            fallback = {
                GameReportHelper.onEventCheckOut(
                    payInfo.productType ?: "",
                    payInfo.productName ?: "",
                    payInfo.productId ?: "",
                    payInfo.productNumber,
                    false,
                    STR_NULL,
                    CURRENCY_CNY,
                    isSuccess,
                    payInfo.amountInCent
                )
            }
        )
    }

    /**
     * 上报发起支付请求
     */
    fun reportPayRequest(payInfo: CloudGamePayInfo) {
        if (FLAG_DISABLED) return

        val params = JSONObject()

        runCatching {
            payInfo.productType.let { params.put(CONTENT_TYPE_KEY, it ?: DEFAULT_STRING) }
            payInfo.productName.let { params.put(CONTENT_NAME_KEY, it ?: DEFAULT_STRING) }
            payInfo.productId.let { params.put(CONTENT_ID_KEY, it ?: DEFAULT_STRING) }
            payInfo.productNumber.let { params.put(CONTENT_NUM_KEY, it) }
            // The currency is fixed at CNY, and is_success is always yes for a request, whatever
            // happens afterwards.
            params.put(CURRENCY_KEY, CURRENCY_CNY)
            params.put(IS_SUCCESS_KEY, YES)
            payInfo.amountInCent.let { params.put(CURRENCY_AMOUNT_KEY, it) }
        }

        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventV3(DT_PAY_REQUEST_EVENT, params, DEFAULT_INT_ONE) },
            fallback = { AppLog.onEventV3(DT_PAY_REQUEST_EVENT, params, DEFAULT_INT_ONE) }
        )
    }

    /**
     * 上报支付结果
     */
    fun reportPayResult(
        payInfo: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        isSuccess: Boolean
    ) {
        if (FLAG_DISABLED) return
        val params = JSONObject()
        runCatching {
            payInfo.productType.let { params.put(CONTENT_TYPE_KEY, it ?: DEFAULT_STRING) }
            payInfo.productName.let { params.put(CONTENT_NAME_KEY, it ?: DEFAULT_STRING) }
            payInfo.productId.let { params.put(CONTENT_ID_KEY, it ?: DEFAULT_STRING) }
            payInfo.productNumber.let { params.put(CONTENT_NUM_KEY, it) }
            // payment_channel is always DEFAULT_STRING; currency and amount are filled the same
            // way as in reportPayRequest.
            params.put(PAYMENT_CHANNEL_KEY, DEFAULT_STRING)
            params.put(CURRENCY_KEY, CURRENCY_CNY)
            // For example, isSuccess = false yields is_success = no, and true yields yes.
            params.put(IS_SUCCESS_KEY, if (isSuccess) YES else NO)
            payInfo.amountInCent.let { params.put(CURRENCY_AMOUNT_KEY, it) }

            // The caller's orderId and outOrderId follow the payInfo fields. Unlike the other
            // builders, a failure here is logged, after which the purchase event is still sent
            // with the keys added so far.
            payInfo.cpOrderId.let { params.put(CP_ORDER_ID_KEY, it ?: DEFAULT_STRING) }
            params.put(ORDER_ID_KEY, orderId)
            params.put(OUT_ORDER_ID_KEY, outOrderId)
        }.onFailure { error ->
            CloudGameLogger.warn(TAG, "onPayResult get pay params error", error)
        }
        // The final result goes out under the purchase event name, separate from the dt_ request
        // events sent earlier in the flow.
        CloudEventImpl.callHostOrFallback(
            action = { fetchAppLogService().onEventV3(PURCHASE_EVENT, params, DEFAULT_INT_ONE) },
            fallback = { AppLog.onEventV3(PURCHASE_EVENT, params, DEFAULT_INT_ONE) }
        )
    }
}
