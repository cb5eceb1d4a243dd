package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import org.json.JSONObject

/**
 * Sends login-result events to the cloud side as custom messages on the INTERNAL_SDK_EVENT channel.
 * The send result is only logged; it never reaches the callers.
 */
object SdkEventMessage {

    private const val TAG = "SdkEventMessage"

    private const val event = "event"
    private const val params = "params"
    private const val isAutoLogin = "is_auto_login"
    private const val isFirstLogin = "is_first_login"
    private const val isSuccess = "is_success"
    private const val failStatus = "fail_status"
    private const val failMsg = "fail_msg"
    private const val passportUid = "passport_uid"
    private const val sdkOpenId = "sdk_open_id"
    private const val isNewUser = "is_new_user"
    private const val cgGpLoginResult = "cg_gp_login_result"
    private const val cgOsdkLoginResult = "cg_osdk_login_result"

    fun reportGpLoginResult(
        isAutoLogin: Boolean,
        isFirstLogin: Boolean,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String
    ) {
        val gameParams = JSONObject()
        fillLoginFields(gameParams, isAutoLogin, isFirstLogin, isSuccess, failStatus, failMsg)
        sendEvent(cgGpLoginResult, gameParams)
    }

    fun reportOsdkLoginResult(
        isAutoLogin: Boolean,
        isFirstLogin: Boolean,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String,
        isNewUser: Boolean,
        uid: Long,
        sdkOpenId: String
    ) {
        val gameParams = JSONObject()
        fillLoginFields(gameParams, isAutoLogin, isFirstLogin, isSuccess, failStatus, failMsg)
        // A failed put is dropped, and the event is still sent with whichever fields were added
        // before it.
        runCatching {
            // The qualified name is required because the parameters shadow the key constants of
            // the same name.
            gameParams.put(SdkEventMessage.isNewUser, isNewUser)
            gameParams.put(passportUid, uid)
            gameParams.put(SdkEventMessage.sdkOpenId, sdkOpenId)
        }
        sendEvent(cgOsdkLoginResult, gameParams)
    }

    private fun fillLoginFields(
        gameParams: JSONObject,
        isAutoLogin: Boolean,
        isFirstLogin: Boolean,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String
    ) {
        runCatching {
            gameParams.put(SdkEventMessage.isAutoLogin, isAutoLogin)
            gameParams.put(SdkEventMessage.isFirstLogin, isFirstLogin)
            gameParams.put(SdkEventMessage.isSuccess, isSuccess)
            gameParams.put(SdkEventMessage.failStatus, failStatus)
            gameParams.put(SdkEventMessage.failMsg, failMsg)
        }
    }

    private fun sendEvent(eventName: String, gameParams: JSONObject) {
        CloudGameLogger.i(TAG, "onEvent, event = $eventName, params = $gameParams")
        val message = GameCustomMessage(
            CustomMessageManager.INTERNAL_SDK_EVENT,
            buildEventJson(eventName, gameParams)
        )
        val callback = SdkEventCallback(eventName)
        CustomMessageManager.sendMessage(message, callback)
    }

    /**
     * Produces {"event": eventName, "params": {...}}, with params nested as an object rather than
     * a string.
     */
    private fun buildEventJson(eventName: String, gameParams: JSONObject): String {
        val root = JSONObject()
        runCatching {
            root.put(event, eventName)
            root.put(params, gameParams)
        }
        return root.toString()
    }

    /**
     * Keeps the event name only so log lines can identify the event, because the send result
     * reports just a code.
     */
    private class SdkEventCallback(private val eventName: String) : MessageCallback {
        override fun onSuccess() {
            CloudGameLogger.i(TAG, "onEvent send ${CustomMessageManager.INTERNAL_SDK_EVENT} $eventName success")
        }

        override fun onFail(code: Int, errorMsg: String?) {
            CloudGameLogger.i(TAG, "onEvent send ${CustomMessageManager.INTERNAL_SDK_EVENT} $eventName fail, code = $code, msg = $errorMsg")
        }
    }

}
