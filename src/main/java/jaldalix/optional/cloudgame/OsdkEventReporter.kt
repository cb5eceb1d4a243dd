/*
 * Turns login, registration, play-session, order-creation and payment outcomes into analytics
 * events: each report method fills a fresh JSONObject with event fields, then sendLog merges in
 * the shared common params, logs the result and passes it to the core data service. commonParams
 * is shared object-wide state, seeded with account_type in init and extended through
 * putCommonParam, so anything put there rides on every later event. All report methods but
 * reportCreateProductResult catch and drop any Throwable, so a failed report never reaches the
 * caller; that one has no catch, so an exception from building or sending reaches its caller.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * 上报OSDK事件
 **/
object OsdkEventReporter {

    private const val TAG = "OsdkEvent"

    /**
     * Concurrent map so putCommonParam on one thread and the iteration in sendLog on another can
     * run together without ConcurrentModificationException; the iteration may or may not see a put
     * made while it runs.
     */
    private val commonParams: ConcurrentHashMap<String, Any> = ConcurrentHashMap()

    init {
        // Seeded once when the object is first used, so every event carries account_type = 1
        // unless putCommonParam replaces it.
        commonParams[KEY_ACCOUNT_TYPE] = VALUE_ACCOUNT_TYPE_DEFAULT
    }

    /**
     * Overwrites any value under the same key, account_type included, and affects only events sent
     * afterwards.
     */
    fun putCommonParam(key: String, value: Any) {
        commonParams[key] = value
    }

    /**
     * The duration is sent as given, with no unit conversion.
     */
    fun reportPlaySession(duration: Int) {
        try {
            val params = JSONObject()
            params.put(KEY_DURATION, duration)
            sendLog(EVENT_PLAY_SESSION, params)
        } catch (t: Throwable) {
        }
    }

    fun reportLoginRegister(
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String,
        registerMethod: String
    ) {
        try {
            val params = JSONObject()
            putResult(params, isSuccess, failStatus, failMsg)
            params.put(KEY_METHOD, registerMethod) // 注册方式
            // Outcome is written twice: putResult stores result as success/fail, and is_success
            // stores it as yes/no.
            params.put(KEY_IS_SUCCESS, if (isSuccess) VALUE_YES else VALUE_NO)
            sendLog(EVENT_LOGIN_REGISTER, params)
        } catch (t: Throwable) {
        }
    }

    fun reportLoginRequest() {
        try {
            val params = JSONObject()
            // Carries only the common params merged in by sendLog.
            sendLog(EVENT_LOGIN_REQUEST, params)
        } catch (t: Throwable) {
        }
    }

    fun reportLoginResult(
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String,
        failStep: String
    ) {
        try {
            val params = JSONObject()
            putResult(params, isSuccess, failStatus, failMsg)
            params.put(KEY_FAIL_STEP, failStep)
            sendLog(EVENT_LOGIN_RESULT, params)
        } catch (t: Throwable) {
        }
    }

    fun reportCreateProductRequest(info: CloudGamePayInfo) {
        try {
            val params = JSONObject()
            // A null field becomes an empty string so the key is always present; org.json's put
            // with a null value would drop the key instead.
            params.put(KEY_PRODUCT_ID, info.productId ?: "")
            params.put(KEY_PRODUCT_NAME, info.productName ?: "")
            params.put(KEY_TOTAL_AMOUNT, info.amountInCent)
            params.put(KEY_CP_ORDER_ID, info.cpOrderId ?: "")
            sendLog(EVENT_CREATE_PRODUCT_REQUEST, params)
        } catch (t: Throwable) {
        }
    }

    fun reportCreateProductResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String
    ) {

        // Unlike the other report methods this body has no try/catch, so a JSONException or a
        // failure in sendLog propagates to the caller.
        val params = JSONObject()
        params.put(KEY_PRODUCT_ID, info.productId ?: "")
        params.put(KEY_PRODUCT_NAME, info.productName ?: "")
        params.put(KEY_TOTAL_AMOUNT, info.amountInCent)
        params.put(KEY_CP_ORDER_ID, info.cpOrderId ?: "")
        params.put(KEY_ORDER_ID, orderId)
        params.put(KEY_OUT_ORDER_ID, outOrderId)
        params.put(KEY_SCHEME, scheme)
        putResult(params, isSuccess, failStatus, failMsg)
        sendLog(EVENT_CREATE_PRODUCT_RESULT, params)
    }


    fun reportPayRequest(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        payPathMethod: String
    ) {
        try {
            val params = JSONObject()
            params.put(KEY_PRODUCT_ID, info.productId ?: "")
            params.put(KEY_PRODUCT_NAME, info.productName ?: "")
            params.put(KEY_TOTAL_AMOUNT, info.amountInCent)
            params.put(KEY_CP_ORDER_ID, info.cpOrderId ?: "")
            params.put(KEY_ORDER_ID, orderId)
            params.put(KEY_OUT_ORDER_ID, outOrderId)
            params.put(KEY_SCHEME, scheme)
            // 默认传入否
            params.put(KEY_IS_PAY_AGAIN, VALUE_IS_PAY_AGAIN_NO)
            // 默认传入CNY
            params.put(KEY_CURRENCY, VALUE_CURRENCY_CNY)
            // 默认传入0
            params.put(KEY_CURRENCY_UNIT, VALUE_CURRENCY_UNIT_DEFAULT)
            params.put(KEY_PAY_PATH_METHOD, payPathMethod)
            sendLog(EVENT_PAY_REQUEST, params)
        } catch (t: Throwable) {
        }
    }

    fun reportPayResult(
        info: CloudGamePayInfo,
        orderId: String,
        outOrderId: String,
        scheme: String,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String,
        payPathMethod: String
    ) {
        try {
            val params = JSONObject()
            params.put(KEY_PRODUCT_ID, info.productId ?: "")
            params.put(KEY_PRODUCT_NAME, info.productName ?: "")
            params.put(KEY_TOTAL_AMOUNT, info.amountInCent)
            // actually_amount is filled from the same amountInCent as total_amount, so the two
            // always match in this event.
            params.put(KEY_ACTUALLY_AMOUNT, info.amountInCent)
            params.put(KEY_CP_ORDER_ID, info.cpOrderId ?: "")
            params.put(KEY_ORDER_ID, orderId)
            params.put(KEY_OUT_ORDER_ID, outOrderId)
            params.put(KEY_SCHEME, scheme)
            // pay_channel is always sent as an empty string.
            params.put(KEY_PAY_CHANNEL, "")
            // 默认传入否
            params.put(KEY_IS_PAY_AGAIN, VALUE_IS_PAY_AGAIN_NO)
            // 默认传入CNY
            params.put(KEY_CURRENCY, VALUE_CURRENCY_CNY)
            // 默认传入0
            params.put(KEY_CURRENCY_UNIT, VALUE_CURRENCY_UNIT_DEFAULT)
            params.put(KEY_PAY_PATH_METHOD, payPathMethod)
            putResult(params, isSuccess, failStatus, failMsg)
            sendLog(EVENT_PAY_RESULT, params)
        } catch (t: Throwable) {
        }
    }

    /**
     * Has its own catch, so if one put throws, the earlier fields stay in params and the caller
     * still sends the event without the rest.
     */
    private fun putResult(params: JSONObject, isSuccess: Boolean, failStatus: Int, failMsg: String) {
        try {
            params.put(KEY_RESULT, if (isSuccess) VALUE_SUCCESS else VALUE_FAIL)
            params.put(KEY_FAIL_STATUS, failStatus)
            params.put(KEY_FAIL_MSG, failMsg)
        } catch (t: Throwable) {
        }
    }


    private fun sendLog(event: String, params: JSONObject) {
        // Common params are added after the event's own fields, so a common key with the same name
        // wins; for example putCommonParam("scheme", "x") would replace the scheme that
        // reportPayRequest set.
        val iterator = commonParams.entries.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // Each entry is put in its own try, so one value JSONObject rejects is skipped while
            // the others are still merged.
            try {
                params.put(item.key, item.value)
            } catch (t: Throwable) {
            }
        }
        CloudGameLogger.i(TAG, "event = $event, params = $params")
        // The core data service is looked up on every send rather than cached as in
        // CoreDataHelper; if the lookup or sendLog throws, the exception goes to the report
        // method.
        ServiceManager.getService(ICoreDataService::class.java).sendLog(event, params)
    }

    private const val KEY_METHOD = "method"
    private const val KEY_CURRENCY = "currency"
    private const val KEY_IS_SUCCESS = "is_success"
    private const val KEY_CP_ORDER_ID = "cp_order_id"
    private const val KEY_ORDER_ID = "order_id"
    private const val KEY_ACTUALLY_AMOUNT = "actually_amount"
    private const val KEY_SCHEME = "scheme"
    private const val KEY_PAY_CHANNEL = "pay_channel"
    private const val KEY_IS_PAY_AGAIN = "is_pay_again"
    private const val KEY_CURRENCY_UNIT = "currency_unit"
    private const val KEY_PAY_PATH_METHOD = "pay_path_method"

    /**
     * Sent as an integer, while the pay-again and currency-unit defaults below are the string "0".
     */
    private const val VALUE_ACCOUNT_TYPE_DEFAULT = 1
    private const val VALUE_SUCCESS = "success"
    private const val VALUE_FAIL = "fail"
    private const val VALUE_IS_PAY_AGAIN_NO = "0"
    private const val VALUE_CURRENCY_UNIT_DEFAULT = "0"
    private const val KEY_OUT_ORDER_ID = "out_order_id"
    private const val VALUE_CURRENCY_CNY = "CNY"

    private const val EVENT_PLAY_SESSION = "osdk_play_session"
    private const val EVENT_LOGIN_REGISTER = "osdk_login_register"
    private const val EVENT_LOGIN_REQUEST = "osdk_login_request"
    private const val EVENT_LOGIN_RESULT = "osdk_login_result"
    private const val EVENT_CREATE_PRODUCT_REQUEST = "osdk_create_product_request"
    private const val EVENT_CREATE_PRODUCT_RESULT = "osdk_create_product_result"
    private const val EVENT_PAY_REQUEST = "osdk_pay_request"
    private const val EVENT_PAY_RESULT = "osdk_pay_result"

    // 事件常用字段
    private const val KEY_ACCOUNT_TYPE = "account_type"
    private const val KEY_DURATION = "duration"
    private const val KEY_FAIL_STATUS = "fail_status"
    private const val KEY_FAIL_MSG = "fail_msg"
    private const val KEY_FAIL_STEP = "fail_step"
    private const val KEY_PRODUCT_ID = "product_id"
    private const val KEY_PRODUCT_NAME = "product_name"
    private const val KEY_TOTAL_AMOUNT = "total_amount"

    // 成功
    private const val VALUE_YES = "yes"

    // 失败
    private const val VALUE_NO = "no"

    // 成功或者失败
    private const val KEY_RESULT = "result"

}
