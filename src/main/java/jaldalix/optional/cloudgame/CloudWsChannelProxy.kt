/*
 * Adapts a ws channel plugin instance to the cloud game SDK's IWsChannelProxy interface. Calls
 * from the SDK (connect, sendMsg) are converted by WsRequestConverter and forwarded to
 * channelInstance. Send results come back through sendResultListener, and connection events and
 * incoming messages come back through ReceiveListenerAdapter; both are converted by
 * WsResponseConverter. Objects handed across the boundary are passed through ZeusTransformUtils
 * with PLUGIN_ID. The only mutable state is msgSendListener, which setMsgSendListener writes and
 * sendResultListener reads, so it should be set before sendMsg if results are wanted.
 */
package jaldalix.optional.cloudgame

import android.content.Context
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectEvent
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectionState
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsInitInfo
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo
import com.bytedance.ttgame.tob.common.plugin.api.ws.instance.IWsChannelInstance
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageListener
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageSendListener
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

class CloudWsChannelProxy constructor(wsChannelInstance: IWsChannelInstance): IWsChannelProxy {
    private val channelInstance: IWsChannelInstance
    /**
     * Null until setMsgSendListener is called. While it is null, send results are only logged.
     */
    private var msgSendListener: MsgSendListener? = null

    /**
     * One listener instance is shared by every sendMsg call. It turns each plugin send result back
     * into an SDK message plus a success flag.
     */
    private val sendResultListener = object : WsMessageSendListener {
        override fun onSendResult(msgInfo: WsMessageInfo?, isSuccess: Boolean, extraMap: JSONObject?) {
            CloudGameLogger.i(TAG, "WsMessageSendListener.onSendResult, service = ${msgInfo?.service}, " +
                    "method = ${msgInfo?.method}, seqId = ${msgInfo?.seqId}, logId = ${msgInfo?.logId}, " +
                    "result = $isSuccess, extraJson = $extraMap")
            // The field is read when the result arrives, not when the message was sent, so
            // replacing the listener also redirects results for sends still in flight. A null
            // msgInfo is forwarded as a null message.
            msgSendListener?.onSendResult(WsResponseConverter.toWsProxyChannelMsg(msgInfo), isSuccess)
        }
    }

    init {
        // Every later call (isConnected, connect, sendMsg, disconnect) goes through this wrapped
        // instance, never the raw constructor argument.
        this.channelInstance = ZeusTransformUtils.wrapperContextForParams(
            wsChannelInstance, IWsChannelInstance::class.java, PLUGIN_ID
        ) as IWsChannelInstance
    }

    override fun isConnected(): Boolean {
        val isConnected = channelInstance.isConnected
        CloudGameLogger.i(TAG, "isConnected, result = $isConnected")
        return isConnected
    }

    override fun connect(context: Context?, gameSDKConnectInfo: GameSDKConnectInfo?, onMessageReceiveListener: OnMessageReceiveListener?) {
        // Both the context and the receive listener are wrapped before the null checks. The log
        // includes the device and install ids from the connect info.
        val wrappedContext = ZeusTransformUtils.wrapperContextForParams(context, Context::class.java, PLUGIN_ID) as Context?
        val messageReceiveListener = ZeusTransformUtils.wrapperContextForParams(onMessageReceiveListener, OnMessageReceiveListener::class.java, PLUGIN_ID) as OnMessageReceiveListener?
        CloudGameLogger.i(TAG, "connect, context = $wrappedContext, did = ${gameSDKConnectInfo?.deviceId}, iid = ${gameSDKConnectInfo?.installId}, " +
                "onMessageReceiveListener = $messageReceiveListener")
        // These early returns skip the plugin connect entirely. The caller gets no callback, only
        // a warning log.
        if (wrappedContext == null) {
            CloudGameLogger.w(TAG, "connect, context is null")
            return
        }
        if (gameSDKConnectInfo == null) {
            CloudGameLogger.w(TAG, "connect, gameSDKConnectInfo is null")
            return
        }
        // A fresh ReceiveListenerAdapter is built on each connect. If messageReceiveListener is
        // null, the adapter still connects but drops every event and message. The final argument
        // is passed as null.
        channelInstance.connect(
            wrappedContext, WsRequestConverter.toWsInitInfo(gameSDKConnectInfo),
            ZeusTransformUtils.preCheckCast(
                ReceiveListenerAdapter(messageReceiveListener), WsMessageListener::class.java, PLUGIN_ID
            ) as WsMessageListener, null
        )
    }

    override fun release() {
        CloudGameLogger.i(TAG, "release")
        // Only disconnects the channel; msgSendListener is kept, so a later sendMsg still reports
        // to it.
        channelInstance.disconnect()
    }

    override fun setMsgSendListener(listener: MsgSendListener?) {
        val sendListener = ZeusTransformUtils.wrapperContextForParams(
            listener, MsgSendListener::class.java, PLUGIN_ID
        ) as MsgSendListener?
        CloudGameLogger.i(TAG, "setMsgSendListener, listener = $sendListener")
        // Passing null clears the listener, and later results are only logged.
        msgSendListener = sendListener
    }

    override fun sendMsg(msg: WsProxyChannelMsg?) {
        CloudGameLogger.i(TAG, "sendMsg, service = ${msg?.service}, method = ${msg?.method}, " +
                "seqId = ${msg?.seqId}, logId = ${msg?.logId}")
        // A null message is neither forwarded nor reported to msgSendListener.
        if (msg == null) {
            CloudGameLogger.w(TAG, "sendMsg, msg is null")
            return
        }
        channelInstance.sendMsg(
            WsRequestConverter.toWsMessageInfo(msg),
            ZeusTransformUtils.preCheckCast(sendResultListener, WsMessageSendListener::class.java, PLUGIN_ID) as WsMessageSendListener,
            null
        )
    }

    companion object {
        private const val TAG = "CloudWsChannelProxy"
        private const val PLUGIN_ID = "jaldalix.plugin.cloudgame"
    }

    /**
     * Bridges plugin receive callbacks to the SDK's OnMessageReceiveListener by converting each
     * callback's arguments with WsResponseConverter.
     */
    class ReceiveListenerAdapter internal constructor(listener: OnMessageReceiveListener?): WsMessageListener {
        /**
         * The listener is wrapped here as well, even when connect has already wrapped it.
         */
        private val receiveListener = ZeusTransformUtils.wrapperContextForParams(
            listener, OnMessageReceiveListener::class.java, PLUGIN_ID
        ) as OnMessageReceiveListener?

        override fun onReceiveConnectEvent(
            wsConnectEvent: WsConnectEvent?,
            connectJson: JSONObject?,
            extraInfo: JSONObject?
        ) {
            CloudGameLogger.i(
                TAG, "onReceiveConnectEvent, connectEvent = $wsConnectEvent, " +
                        "connectJson = $connectJson, extraInfo = $extraInfo")
            // A missing event or state reaches toConnectionState as null and becomes
            // CONNECTION_UNKNOWN. Only the state and connectJson are forwarded; extraInfo is just
            // logged.
            receiveListener?.onReceiveConnectEvent(wsConnectEvent?.state.let {
                WsResponseConverter.toConnectionState(it)
            }, connectJson)
        }

        override fun onReceiveMessage(msgInfo: WsMessageInfo?, extraJson: JSONObject?) {
            CloudGameLogger.i(
                TAG, "onReceiveMessage, service = ${msgInfo?.service}, method = ${msgInfo?.method}, " +
                        "seqId = ${msgInfo?.seqId}, logId = ${msgInfo?.logId}, extraInfo = $extraJson")
            // extraJson is dropped. A null msgInfo is delivered as a null message.
            receiveListener?.onReceiveMsg(WsResponseConverter.toWsProxyChannelMsg(msgInfo))
        }
    }

    // Converts cloud game SDK types into ws channel plugin types; null strings become empty
    object WsRequestConverter {
        fun toWsInitInfo(gameSDKConnectInfo: GameSDKConnectInfo) : WsInitInfo {
            // The channel id seeds the builder. Null appKey, deviceId and installId become empty
            // strings, while fpid, aid and appVersion are passed as they are.
            return WsInitInfo.Builder(gameSDKConnectInfo.wsChannelId)
                .fpid(gameSDKConnectInfo.fpid)
                .appKey(gameSDKConnectInfo.appKey ?: "")
                .appInfo(gameSDKConnectInfo.aid, gameSDKConnectInfo.appVersion)
                .deviceInfo(gameSDKConnectInfo.deviceId ?: "", gameSDKConnectInfo.installId ?: "").apply {
                    // Each URL is added in list order, with a null entry becoming an empty string.
                    // A null list adds no URLs.
                    gameSDKConnectInfo.wsChannelUrl?.let {
                        for (item in it) {
                            url(item as String? ?: "")
                        }
                    }
                    // Each extra pair is copied, with a null key or value replaced by an empty
                    // string. For example, the pair (null, "x") becomes ("", "x").
                    gameSDKConnectInfo.extra?.let {
                        for ((key, value) in it) {
                            extra(key as String? ?: "", value as String? ?: "")
                        }
                    }
                }.build()
        }

        fun toWsMessageInfo(wsProxyChannelMsg : WsProxyChannelMsg) : WsMessageInfo {
            // A null payload becomes an empty byte array, and a null encoding or type becomes an
            // empty string. Channel id, seqId, logId, service, method and reply component are
            // copied unchanged.
            return WsMessageInfo.Builder(wsProxyChannelMsg.channelId)
                .seqId(wsProxyChannelMsg.seqId)
                .logId(wsProxyChannelMsg.logId)
                .serviceAndMethod(wsProxyChannelMsg.service, wsProxyChannelMsg.method)
                .payloadInfo(wsProxyChannelMsg.payloadEncoding ?: "", wsProxyChannelMsg.payloadType ?: "", wsProxyChannelMsg.payload ?: ByteArray(0))
                .replyComponentName(wsProxyChannelMsg.replayToComponentName)
                .apply {
                    // A null header map adds no headers. Otherwise null keys and values are
                    // replaced by empty strings, as with the extras.
                    wsProxyChannelMsg.msgHeaders?.let {
                        for ((key, value) in it) {
                            msgHeader(key as String? ?: "", value as String? ?: "")
                        }
                    }
                }.build()
        }
    }

    // Converts ws channel plugin types back into cloud game SDK types
    object WsResponseConverter {
        /**
         * The else branch catches null and any state not listed, mapping both to
         * CONNECTION_UNKNOWN.
         */
        fun toConnectionState(state: WsConnectionState?) : ConnectionState {
            return when (state) {
                WsConnectionState.CONNECTION_UNKNOWN -> ConnectionState.CONNECTION_UNKNOWN
                WsConnectionState.CONNECTING -> ConnectionState.CONNECTING
                WsConnectionState.CONNECT_FAILED -> ConnectionState.CONNECT_FAILED
                WsConnectionState.CONNECT_CLOSED -> ConnectionState.CONNECT_CLOSED
                WsConnectionState.CONNECTED -> ConnectionState.CONNECTED
                else -> ConnectionState.CONNECTION_UNKNOWN
            }
        }

        fun toWsProxyChannelMsg(info: WsMessageInfo?) : WsProxyChannelMsg? {
            // Null input yields null, which both callbacks then pass straight on to the SDK
            // listeners.
            info ?: return null
            return WsProxyChannelMsg.Builder.create(info.channelId)
                .setSeqId(info.seqId)
                .setLogId(info.logId)
                .setService(info.service)
                .setMethod(info.method)
                .setPayloadEncoding(info.payloadEncoding)
                .setPayloadType(info.payloadType)
                .setPayload(info.payLoad)
                .setReplyComponentName(info.replayToComponentName)
                .apply {
                    // Headers are copied with keys and values cast to nullable String. Unlike the
                    // request direction, nulls are not replaced with empty strings here.
                    for ((key, value) in info.msgHeaders) {
                        addMsgHeader(key as String?, value as String?)
                    }
                }
                .build()
        }
    }
}
