/*
 * Each report method fills a new JSONObject with the shared login fields through fillLoginFields,
 * and then hands it to sendEvent; the OSDK variant also adds the new-user, uid and open-id fields.
 * sendEvent nests the params as {"event": name, "params": {...}} and wraps that text with
 * INTERNAL_SDK_EVENT into a GameCustomMessage. It then passes the message to
 * CustomMessageManager.sendMessage, which adds the gamecp_custom envelope and keeps a per-event
 * SdkEventCallback until the result arrives.
 */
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

    /**
     * KEY_EVENT and KEY_PARAMS name the keys of the outer event object; the other KEY_ constants
     * name fields inside params.
     */
    private const val KEY_EVENT = "event"
    private const val KEY_PARAMS = "params"
    private const val KEY_IS_AUTO_LOGIN = "is_auto_login"
    private const val KEY_IS_FIRST_LOGIN = "is_first_login"
    private const val KEY_IS_SUCCESS = "is_success"
    private const val KEY_FAIL_STATUS = "fail_status"
    private const val KEY_FAIL_MSG = "fail_msg"
    private const val KEY_PASSPORT_UID = "passport_uid"
    private const val KEY_SDK_OPEN_ID = "sdk_open_id"
    private const val KEY_IS_NEW_USER = "is_new_user"
    /**
     * The event value tells which report method produced the message.
     */
    private const val EVENT_GP_LOGIN_RESULT = "cg_gp_login_result"
    private const val EVENT_OSDK_LOGIN_RESULT = "cg_osdk_login_result"

    fun reportGpLoginResult(
        isAutoLogin: Boolean,
        isFirstLogin: Boolean,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String
    ) {
        val gameParams = JSONObject()
        fillLoginFields(gameParams, isAutoLogin, isFirstLogin, isSuccess, failStatus, failMsg)
        sendEvent(EVENT_GP_LOGIN_RESULT, gameParams)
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
        // This is a separate block, so a failure here keeps the shared login fields that are
        // already written, and the event is still sent.
        runCatching {
            gameParams.put(KEY_IS_NEW_USER, isNewUser)
            gameParams.put(KEY_PASSPORT_UID, uid)
            gameParams.put(KEY_SDK_OPEN_ID, sdkOpenId)
        }
        sendEvent(EVENT_OSDK_LOGIN_RESULT, gameParams)
    }

    private fun fillLoginFields(
        gameParams: JSONObject,
        isAutoLogin: Boolean,
        isFirstLogin: Boolean,
        isSuccess: Boolean,
        failStatus: Int,
        failMsg: String
    ) {
        // runCatching swallows any exception, and the puts run in order, so a failure on
        // is_first_login, for example, keeps only is_auto_login, and the event goes out anyway.
        runCatching {
            gameParams.put(KEY_IS_AUTO_LOGIN, isAutoLogin)
            gameParams.put(KEY_IS_FIRST_LOGIN, isFirstLogin)
            gameParams.put(KEY_IS_SUCCESS, isSuccess)
            gameParams.put(KEY_FAIL_STATUS, failStatus)
            gameParams.put(KEY_FAIL_MSG, failMsg)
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

    private fun buildEventJson(eventName: String, gameParams: JSONObject): String {
        val root = JSONObject()
        // If a put fails, the returned text may lack event or params but is never null; an empty
        // object serialises as {}.
        runCatching {
            root.put(KEY_EVENT, eventName)
            root.put(KEY_PARAMS, gameParams)
        }
        return root.toString()
    }

    /**
     * Holds the event name only to label the log lines for that send.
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
