/*
 * Runs a cloud game payment from start to result. pay() either asks the server to create an order
 * or reads order ids already carried in the caller's sdkParam. Both paths end in sendPayRequest,
 * which records the payment in pendingPayments under its out order id and then sends a raw "pay"
 * JSON message through CustomMessageManager. Replies reach handleReceive only after
 * registerMessageListener has added the receiver. handleReceive matches each reply to its pending
 * record by outOrderId, reports it and calls the caller's callback.
 */
package jaldalix.optional.cloudgame

import android.net.Uri
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayResult
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService
import com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net.PayNetApi
import jaldalix.android.arch.lifecycle.Observer
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object CloudGamePayService {

    private const val TAG = "PayService"

    private const val KEY_ORDER_ID = "order_id"

    private const val KEY_OUT_ORDER_ID = "out_order_id"

    private const val KEY_CLOUDGAMEING_OUT_ORDER_ID = "cloudgameing_out_order_id"

    private const val KEY_URL = "url"

    // Payments waiting for their result message, keyed by out order id
    private val pendingPayments = ConcurrentHashMap<String, CloudGamePayOrder>()

    /**
     * Each message the receiver gets, of any kind, is passed to handleReceive, which ignores those
     * it cannot use.
     */
    fun registerMessageListener() {
        CustomMessageManager.addReceiver(
            object : CustomMessageManager.MessageReceiver {
                override fun onReceive(message: String?, messageId: String?) {
                    handleReceive(message, messageId)
                }
            }
        )
    }

    fun pay(cloudGamePayInfo: CloudGamePayInfo, cloudGamePayCallback: CloudGamePayCallback) {
        CloudGameLogger.info(TAG, "pay info = $cloudGamePayInfo")
        CloudGameMonitor.reportPay(CloudGameMonitor.STAGE_START_PAY, true)

        val sdkParam = cloudGamePayInfo.sdkParam
        // A blank sdkParam means no order exists yet, so one is created over HTTP (old path). Any
        // other value is expected to already hold the order ids as query parameters (new path).
        if (sdkParam.isNullOrBlank()) {
            createOrder(cloudGamePayInfo, cloudGamePayCallback)
        } else {
            prePay(cloudGamePayInfo, cloudGamePayCallback)
        }
    }

    private fun extractOrderId(sdkParam: String?): String {
        if (sdkParam.isNullOrBlank()) {
            return ""
        }
        val direct = try {
            Uri.parse(sdkParam)?.getQueryParameter(KEY_ORDER_ID).orEmpty()
        } catch (e: Throwable) {
            return ""
        }
        return try {
            if (direct.isNotBlank()) {
                direct
            } else {
                // Fall back to the order id inside the nested url parameter
                val urlValue = Uri.parse(sdkParam)?.getQueryParameter(KEY_URL).orEmpty()
                if (urlValue.isNotBlank()) {
                    val nestedUri = Uri.parse(urlValue)
                    nestedUri?.getQueryParameter(KEY_ORDER_ID).orEmpty()
                } else {
                    direct
                }
            }
        } catch (e: Throwable) {
            direct
        }
    }

    /**
     * Lookup order: cloudgameing_out_order_id, then out_order_id at the top level, then
     * out_order_id inside the nested url parameter. The nested URL is not checked for the
     * cloudgameing key. The result is "" when nothing is found or the first parse throws.
     */
    private fun extractOutOrderId(sdkParam: String?): String {
        if (sdkParam.isNullOrBlank()) {
            return ""
        }
        var uri: Uri? = null
        var candidate = ""
        try {
            uri = Uri.parse(sdkParam)
            candidate = uri?.getQueryParameter(KEY_CLOUDGAMEING_OUT_ORDER_ID).orEmpty()
        } catch (e: Throwable) {
            return ""
        }
        return try {
            if (candidate.isBlank()) {
                candidate = uri?.getQueryParameter(KEY_OUT_ORDER_ID).orEmpty()
            }
            if (candidate.isNotBlank()) {
                candidate
            } else {
                // Fall back to the out order id inside the nested url parameter
                val urlValue = Uri.parse(sdkParam)?.getQueryParameter(KEY_URL).orEmpty()
                if (urlValue.isNotBlank()) {
                    val nestedUri = Uri.parse(urlValue)
                    nestedUri?.getQueryParameter(KEY_OUT_ORDER_ID).orEmpty()
                } else {
                    candidate
                }
            }
        } catch (e: Throwable) {
            candidate
        }
    }

    /**
     * The response arrives asynchronously. CreateOrderObserver then decides whether to continue to
     * sendPayRequest or to fail the callback.
     */
    private fun createOrder(
        cloudGamePayInfo: CloudGamePayInfo,
        cloudGamePayCallback: CloudGamePayCallback
    ) {
        CloudEventImpl.onCreateProductRequest(cloudGamePayInfo)
        val params = buildOrderParams(cloudGamePayInfo)
        ServiceManager.getService(IRetrofitService::class.java)
            .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
            .create(PayNetApi::class.java)
            .createOrder(params)
            .observeForever(CreateOrderObserver(cloudGamePayInfo, cloudGamePayCallback))
    }

    private fun prePay(
        cloudGamePayInfo: CloudGamePayInfo,
        cloudGamePayCallback: CloudGamePayCallback
    ) {
        val orderId = extractOrderId(cloudGamePayInfo.sdkParam)
        val outOrderId = extractOutOrderId(cloudGamePayInfo.sdkParam)

        // The out order id is the key that links the later reply back to this request, so the
        // request cannot go ahead without it. An empty orderId is allowed. The callback fires
        // synchronously here with a parameter error.
        if (outOrderId.isNullOrBlank()) {
            val msg = "OutOrderId " + outOrderId + " isNullOrEmpty"
            CloudGameMonitor.reportPay(CloudGameMonitor.STAGE_PRE_PAY, false, msg)
            cloudGamePayCallback.onResult(
                CloudGamePayResult(
                    PayCodeConverter.UNION_PARAMETER_ERROR,
                    msg,
                    cloudGamePayInfo.cpOrderId,
                    cloudGamePayInfo.productId
                )
            )
            return
        }

        sendPayRequest(
            orderId,
            outOrderId,
            cloudGamePayInfo.sdkParam ?: "",
            cloudGamePayInfo,
            cloudGamePayCallback,
            CloudEventImpl.NEW_PATH
        )
    }

    private fun sendPayRequest(
        orderId: String,
        outOrderId: String,
        sdkParam: String,
        cloudGamePayInfo: CloudGamePayInfo,
        cloudGamePayCallback: CloudGamePayCallback,
        payPathMethod: String
    ) {
        CloudEventImpl.onPayRequest(
            cloudGamePayInfo,
            orderId,
            outOrderId,
            sdkParam,
            payPathMethod
        )

        val json = JSONObject()
        json.put("action", "pay")
        json.put("outOrderId", outOrderId)

        // The entry is stored before the message is sent, so a reply that arrives at once still
        // finds it. A second request with the same outOrderId replaces the first entry, and the
        // earlier callback is then never invoked.
        pendingPayments[outOrderId] =
            CloudGamePayOrder(
                orderId,
                outOrderId,
                sdkParam,
                cloudGamePayInfo,
                cloudGamePayCallback,
                payPathMethod
            )

        // The returned message id is only logged. Replies are matched by the outOrderId inside
        // their JSON, not by this id.
        val messageId = CustomMessageManager.sendRawMessage(json.toString())
        CloudGameLogger.info(
            TAG,
            "pay outOrderId = $outOrderId, msgId = $messageId, listener = ${cloudGamePayCallback.hashCode()}"
        )
    }

    private fun handleReceive(msg: String?, msgId: String?) {
        CloudGameLogger.info(TAG, "onReceive msg = $msg  msgID $msgId")
        try {
            // Any message whose text contains "pay" is parsed as JSON. Text that is not valid JSON
            // throws, and the empty catch below drops it.
            if (msg == null || !msg.contains("pay")) {
                return
            }

            val responseJson = JSONObject(msg)
            // A missing code defaults to -1 before conversion, and a missing outOrderId defaults
            // to "", which matches no pending entry.
            val cgCode = responseJson.optInt("code", -1)
            val errorMsg = responseJson.optString("errorMsg", "")
            val outOrderId = responseJson.optString("outOrderId", "")

            val unionCode = PayCodeConverter.cloudGameCodeToUnionCode(cgCode)
            // Removing the entry means each pending payment gets its result at most once. An
            // unknown or repeated outOrderId yields null, so the monitor still records the reply
            // but no event or callback follows.
            val pendingPayment = pendingPayments.remove(outOrderId)
            val callback = pendingPayment?.callback
            // Success is judged on the converted code, not on the raw cloud game code.
            val isSuccess = unionCode == 0

            CloudGameMonitor.reportPay(
                CloudGameMonitor.STAGE_RECEIVE_PAY_RESULT,
                isSuccess,
                "msg $msg, callback is $callback"
            )

            if (pendingPayment != null) {
                CloudEventImpl.onPayResult(
                    pendingPayment.payInfo,
                    pendingPayment.orderId,
                    pendingPayment.outOrderId,
                    pendingPayment.scheme,
                    isSuccess,
                    unionCode,
                    errorMsg,
                    pendingPayment.payPathMethod
                )
            }

            callback?.onResult(
                CloudGamePayResult(
                    unionCode,
                    errorMsg,
                    pendingPayment?.payInfo?.cpOrderId.orEmpty(),
                    pendingPayment?.payInfo?.productId.orEmpty()
                )
            )
            AppLogUtil.scheduleDelayedFlush()
        } catch (e: Throwable) {
        }
    }

    /**
     * Builds the create-order form fields in insertion order. Nullable string fields become "",
     * and amount and product_number are sent as their decimal strings.
     */
    private fun buildOrderParams(cloudGamePayInfo: CloudGamePayInfo): Map<String, String> {
        val accessToken =
            ServiceManager.getService(ICloudGameService::class.java).accessToken
        val params = linkedMapOf<String, String>()
        params["access_token"] = accessToken.orEmpty()
        params["cp_order_id"] = cloudGamePayInfo.cpOrderId.orEmpty()
        params["amount"] = cloudGamePayInfo.amountInCent.toString()
        params["product_id"] = cloudGamePayInfo.productId.orEmpty()
        params["product_name"] = cloudGamePayInfo.productName.orEmpty()
        params["product_desc"] = cloudGamePayInfo.productDesc.orEmpty()
        params["callback_url"] = cloudGamePayInfo.callbackUrl.orEmpty()
        params["extra_info"] = cloudGamePayInfo.extraInfo.orEmpty()
        params["osdk_type"] =
            ServiceManager.getService(ICoreDataService::class.java).osdkType.orEmpty()
        params["sdk_oepn_id"] = cloudGamePayInfo.sdkOpenId.orEmpty()
        params["product_type"] = cloudGamePayInfo.productType.orEmpty()
        params["product_number"] = cloudGamePayInfo.productNumber.toString()
        params["union_mode"] = "99"
        params["action_id"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.ACTION_ID).orEmpty()
        params["business_extra"] = CloudGameEnvService.getDouYinParam(CloudGameEnvService.NON_PRIVACY_COMMON_EXTRA)
        // Called last, once every fixed key is already in params.
        CloudGameEnvService.mergeCgLogExtra(params)
        return params
    }

    /**
     * Keeps the caller's pay info and callback so the asynchronous order response can resume the
     * same payment.
     */
    private class CreateOrderObserver(
        private val cloudGamePayInfo: CloudGamePayInfo,
        private val cloudGamePayCallback: CloudGamePayCallback
    ) : Observer<ApiResponse<CloudGameDirectPayResponse>> {
        override fun onChanged(response: ApiResponse<CloudGameDirectPayResponse>?) {
            handleCreateOrderResponse(response)
        }

        private fun handleCreateOrderResponse(response: ApiResponse<CloudGameDirectPayResponse>?) {
            val payResponse = response?.body
            val payData = payResponse?.data
            // Explicit ids in the response data win. Otherwise they are parsed from the returned
            // sdkParam the same way as on the new path.
            val orderId = payData?.orderId ?: extractOrderId(payData?.sdkParam)
            val outOrderId = payData?.outOrderId ?: extractOutOrderId(payData?.sdkParam)
            CloudGameLogger.info(TAG, "sdkPay response = $payResponse")

            // Three conditions must all hold: HTTP success, the body's own success flag, and a
            // non-empty outOrderId, since sendPayRequest keys on it.
            val requestSucceeded = response?.isSuccessful == true &&
                payResponse?.isSuccess == true &&
                outOrderId.length > 0
            // Example: HTTP 200 with body isSuccess true and code 0 but an empty outOrderId.
            // requestSucceeded is false, and the body code is 0, so the second branch is skipped.
            // code becomes the HTTP status 200, and success is false. A null response gives -1.
            val code = when {
                requestSucceeded -> 0
                payResponse != null && payResponse.code != 0 -> payResponse.code
                else -> response?.httpStatusCode ?: -1
            }
            // On failure the text prefers the body message, then the network error message, then
            // "unknown".
            val message = if (requestSucceeded) "success" else payResponse?.message ?: response?.errorMessage ?: "unknown"
            val success = code == 0

            CloudGameMonitor.reportPay(
                CloudGameMonitor.STAGE_CREATE_ORDER,
                success,
                "outOrderId " + outOrderId + " " + payResponse?.code + " " + payResponse?.message + " " + response?.httpStatusCode + " " + response?.errorMessage
            )
            val sdkParam = payData?.sdkParam.orEmpty()
            CloudEventImpl.onCreateProductResult(
                cloudGamePayInfo,
                orderId,
                outOrderId,
                sdkParam,
                success,
                code,
                message
            )
            // On success the flow continues with OLD_PATH. On failure the raw server or HTTP code
            // goes straight to the caller, unlike prePay, which reports a converted
            // parameter-error code.
            if (success) {
                sendPayRequest(
                    orderId,
                    outOrderId,
                    sdkParam,
                    cloudGamePayInfo,
                    cloudGamePayCallback,
                    CloudEventImpl.OLD_PATH
                )
            } else {
                cloudGamePayCallback.onResult(
                    CloudGamePayResult(
                        code,
                        message,
                        cloudGamePayInfo.cpOrderId,
                        cloudGamePayInfo.productId
                    )
                )
            }
        }
    }
}
