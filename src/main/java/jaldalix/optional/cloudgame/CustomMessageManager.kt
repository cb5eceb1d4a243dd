/*
 * Routes cloud-game messages through the SDK's MessageScene in both directions. Outgoing custom
 * messages are wrapped in a JSON envelope with action gamecp_custom and the Gson text of the
 * message as body, and any callback is held by message id until the scene reports the send result.
 * Incoming text goes unchanged to every MessageReceiver first; only gamecp_custom envelopes are
 * then decoded and passed to every MessageHandler. registerSceneListener must run before any send
 * result or incoming message can reach this object.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.google.gson.Gson
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object CustomMessageManager {

    private const val TAG = "CustomMessage"
    const val INTERNAL_SDK_EVENT = "internal_sdk_event"
    const val INTERNAL_SDK_PARAMS = "internal_sdk_params"

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Both lists are copy-on-write, so dispatch iterates a snapshot and a receiver or handler may
     * add or remove itself during a callback.
     */
    private val receivers = CopyOnWriteArrayList<MessageReceiver>()
    private var messageHandlers = CopyOnWriteArrayList<MessageHandler>()
    /**
     * Pending send callbacks are keyed by the id that sendCloudGameMessage returned, and each
     * entry is removed once its result arrives, so a callback fires at most once.
     */
    private var messageCallbacks = ConcurrentHashMap<String, MessageCallback>(8)

    private val sceneListener = object : MessageScene.SceneListener {
        override fun onSendResult(code: Int, messageId: String?) {
            // A null id cannot be matched to a stored callback, so that result is dropped.
            messageId?.let {
                val callback = messageCallbacks[it]
                if (code == 0) {
                    // 发送成功了
                    callback?.onSuccess()
                } else {
                    // For example, code 4020 reaches the callback as onFail(4020, "Offline").
                    callback?.onFail(code, errorDescription(code))
                }
                messageCallbacks.remove(it)
            }
        }

        override fun onReceive(message: String?, messageId: String?) {
            CloudGameLogger.i(TAG, "receive message: $message, message id: $messageId")

            // Receivers see every message, including null and non-custom ones, before any parsing.
            notifyReceivers(message, messageId)

            // 解析custom消息
            message?.let {
                val gameMsg = try {
                    val root = JSONObject(message)
                    if (root.optString("action") != "gamecp_custom") {
                        // 非自定义消息不回调
                        null
                    } else {
                        // The body is itself a JSON string, which mirrors sendMessage storing the
                        // Gson text as a string value.
                        gson.fromJson(
                            root.optString("body"),
                            GameCustomMessage::class.java
                        )
                    }
                } catch (e: Throwable) {
                    // 异常消息直接忽略
                    null
                }
                if (gameMsg != null) {
                    CloudGameLogger.i(TAG, "receiveMessage: $gameMsg")
                    messageHandlers.forEach { it.handleMessage(gameMsg) }
                }
            }
        }
    }

    /**
     * 注册消息监听
     */
    fun registerSceneListener() {
        ByteCloudGameSdk.inst().getScene(MessageScene::class.java).setSceneListener(sceneListener)
    }

    private fun notifyReceivers(message: String?, messageId: String?) {
        for (receiver in receivers) {
            receiver.onReceive(message, messageId)
        }
    }

    fun addReceiver(receiver: MessageReceiver) {
        receivers.add(receiver)
    }

    fun removeReceiver(receiver: MessageReceiver) {
        receivers.remove(receiver)
    }

    /**
     * 发送原生消息
     */
    fun sendRawMessage(message: String, callback: MessageCallback? = null): String {
        var messageId = ByteCloudGameSdk.inst()
            .getScene(MessageScene::class.java).sendCloudGameMessage(message)
        // A null id becomes the empty string, so the return type stays non-null and the callback
        // can still be stored.
        if (messageId == null) {
            messageId = ""
        }
        if (callback != null) {
            messageCallbacks[messageId] = callback
        }

        CloudGameLogger.i(TAG, "sendCloudGameMessage: $message $messageId")

        return messageId
    }

    /**
     * 发送自定义消息
     */
    fun sendMessage(message: GameCustomMessage, callback: MessageCallback? = null) {
        val root = JSONObject()
        root.put("action", "gamecp_custom")
        // If serialisation throws, the envelope is still sent, carrying only the action field.
        try {
            root.put(
                "body",
                gson.toJson(message)
            )
        } catch (e: Throwable) {
            // 参数问题可以忽略
        }
        sendRawMessage(root.toString(), callback)
        CloudGameLogger.i(TAG, "sendMessage: $root")
    }

    fun addMessageHandler(handler: MessageHandler) {
        messageHandlers.add(handler)
    }

    fun removeMessageHandler(handler: MessageHandler) {
        messageHandlers.remove(handler)
    }

    interface MessageReceiver {
        fun onReceive(message: String?, messageId: String?)
    }

    /**
     * Maps send-result codes to the text passed to MessageCallback.onFail.
     */
    private fun errorDescription(code: Int): String {
        return when (code) {
            // 内部处理异常
            4002 -> "Internal Error"
            // 云端离线
            4020 -> "Offline"
            // 未知错误
            else -> "Unknown Error"
        }
    }
}
