/*
 * Bridges the SDK's proxy channel interface to a plugin-side WsChannel. connect builds a
 * ChannelInfo from the connect info, creates the channel through WsChannelFactory, and relays
 * connection events and inbound messages to the caller's receive listener after converting them to
 * proxy types. sendMsg converts outbound proxy messages the other way, and one shared send
 * listener reports each result to whichever MsgSendListener is set at that moment. isConnected and
 * sendMsg do nothing useful until connect has stored a channel, and release clears it again.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.ChannelInfo;
import jaldalix.optional.cloudgame.ConnectEvent;
import jaldalix.optional.cloudgame.WsChannel;
import jaldalix.optional.cloudgame.WsChannelFactory;
import jaldalix.optional.cloudgame.WsChannelListener;
import jaldalix.optional.cloudgame.WsChannelSendListener;
import jaldalix.optional.cloudgame.WsChannelMsg;

import java.util.HashMap;
import java.util.Map;

public class DefaultWsChannel implements IWsChannelProxy {
    private static final String TAG = "DefaultWsChannel";

    /**
     * Built by connect from the caller's connect info and passed to the factory; a later connect
     * replaces it.
     */
    private ChannelInfo mInfo;
    private Context appContext;
    /**
     * Read each time a send result arrives, so it may be set before or after connect; while null,
     * results are dropped.
     */
    private MsgSendListener mMsgSendListener;
    /**
     * Null before the first connect and after release; isConnected and sendMsg test it before use.
     */
    private WsChannel mWsChannel;

    @Override
    public boolean isConnected() {
        if (this.mWsChannel != null) {
            if (this.mWsChannel.isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void connect(Context context, GameSDKConnectInfo connectInfo, OnMessageReceiveListener listener) {
        // The context and the receive listener are wrapped for the "jaldalix.plugin.cloudgame"
        // plugin. The callbacks below capture the wrapped listener, not the argument.
        final Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        final OnMessageReceiveListener wrappedListener = (OnMessageReceiveListener) ZeusTransformUtils.wrapperContextForParams(listener, OnMessageReceiveListener.class, "jaldalix.plugin.cloudgame");
        LogUtils.i(TAG, "connect");
         // connectInfo must be non-null; its wsChannelId is the builder's required id and every
         // other field is copied across unchanged.
         mInfo = ChannelInfo.Builder
                        .create(connectInfo.wsChannelId)
                        .setFpid(connectInfo.fpid)
                        .setAid(connectInfo.aid)
                        .setAppKey(connectInfo.appKey)
                        .setAppVersion(connectInfo.appVersion)
                        .setDeviceId(connectInfo.deviceId)
                        .setInstallId(connectInfo.installId)
                        .setWsChannelUrl(connectInfo.wsChannelUrl)
                        .setExtra(connectInfo.extra)
                        .build();

         // The already wrapped context is wrapped once more, and that result becomes the context
         // handed to the factory.
         appContext = (Context) ZeusTransformUtils.wrapperContext(wrappedContext, "jaldalix.plugin.cloudgame");
         // Each call creates a fresh channel and overwrites mWsChannel; both callbacks convert to
         // proxy types before delivering.
         mWsChannel = WsChannelFactory.create(appContext, mInfo, new WsChannelListener() {
             @Override
             public void onConnectionStateChange(ConnectEvent connectionStatus) {
                 if(wrappedListener!=null){
                     // Connection events carry null as their second argument.
                     wrappedListener.onReceiveConnectEvent(convertConnectionState(connectionStatus), null);
                 }
             }

             @Override
             public void onMessageReceiver(WsChannelMsg wsChannelMsg) {
                 if(wrappedListener!=null){
                     wrappedListener.onReceiveMsg(convertWsChannelMsgToWsProxyChannelMsg(wsChannelMsg));
                 }
             }
         });
    }

    /**
     * Maps each listed library state onto the proxy state of the same name; any value not listed
     * also becomes CONNECTION_UNKNOWN.
     */
    final ConnectionState convertConnectionState(ConnectEvent wsConnectionStatus) {
        switch (wsConnectionStatus.connectionState){
            case CONNECTED:
                return ConnectionState.CONNECTED;
            case CONNECTING:
                return ConnectionState.CONNECTING;
            case CONNECT_CLOSED:
                return ConnectionState.CONNECT_CLOSED;
            case CONNECT_FAILED:
                return ConnectionState.CONNECT_FAILED;
            case CONNECTION_UNKNOWN:
                return ConnectionState.CONNECTION_UNKNOWN;
                default:
                    return ConnectionState.CONNECTION_UNKNOWN;
        }
    }

    /**
     * Copies fields one to one, including getReplayToComponentName into setReplyComponentName, and
     * runs for received messages and for send results.
     */
    final WsProxyChannelMsg convertWsChannelMsgToWsProxyChannelMsg(WsChannelMsg wsChannelMsg) {
        WsProxyChannelMsg.Builder builder =  WsProxyChannelMsg.Builder.create(wsChannelMsg.getChannelId())
               .setLogId(wsChannelMsg.getLogId())
               .setService(wsChannelMsg.getService())
               .setMethod(wsChannelMsg.getMethod())
               .setPayload(wsChannelMsg.getPayload())
               .setPayloadType(wsChannelMsg.getPayloadType())
               .setPayloadEncoding(wsChannelMsg.getPayloadEncoding())
               .setSeqId(wsChannelMsg.getSeqId())
               .setReplyComponentName(wsChannelMsg.getReplayToComponentName());
        if(wsChannelMsg.getMsgHeaders()!=null) {
            Map<String, String> msgHeaders = new HashMap<>();
            // The header list is flattened into a map, so a repeated key keeps the last value:
            // headers (a,1),(a,2) give {a=2}. With a null list, no header map is set.
            for (Object item : wsChannelMsg.getMsgHeaders()) {
                WsChannelMsg.MsgHeader msgHeader = (WsChannelMsg.MsgHeader)ZeusTransformUtils.preCheckCast(item,WsChannelMsg.MsgHeader.class, "jaldalix.plugin.cloudgame");
                msgHeaders.put(msgHeader.getKey(), msgHeader.getValue());
            }
            builder.setMsgHeaders(msgHeaders);
        }
        return builder.build();
    }


    /**
     * Reverse of the conversion above, used only by sendMsg; each header map entry becomes one
     * addMsgHeader call, in the map's iteration order, with key and value cast to String.
     */
    private WsChannelMsg convertWsProxyChannelMsgToWsChannelMsg(WsProxyChannelMsg wsProxyChannelMsg) {
        WsChannelMsg.Builder builder =  WsChannelMsg.Builder.create(wsProxyChannelMsg.channelId)
                .setLogId(wsProxyChannelMsg.logId)
                .setService(wsProxyChannelMsg.service)
                .setMethod(wsProxyChannelMsg.method)
                .setPayload(wsProxyChannelMsg.payload)
                .setPayloadType(wsProxyChannelMsg.payloadType)
                .setPayloadEncoding(wsProxyChannelMsg.payloadEncoding)
                .setSeqId(wsProxyChannelMsg.seqId)
                .setReplyComponentName(wsProxyChannelMsg.replayToComponentName);
        if(wsProxyChannelMsg.msgHeaders!=null) {
            for (Object item : wsProxyChannelMsg.msgHeaders.entrySet()) {
                Map.Entry<String, String> kv = (Map.Entry<String, String>)ZeusTransformUtils.preCheckCast(item,Map.Entry.class, "jaldalix.plugin.cloudgame");
                builder.addMsgHeader(((String)ZeusTransformUtils.preCheckCast(kv.getKey(),String.class, "jaldalix.plugin.cloudgame")), ((String)ZeusTransformUtils.preCheckCast(kv.getValue(),String.class, "jaldalix.plugin.cloudgame")));
            }
        }

        return builder.build();
    }

    @Override
    public void release() {
        LogUtils.i(TAG, "release");
        if(this.mWsChannel!=null) {
            // The connected check only adds a log line; disconnect runs either way.
            if(this.mWsChannel.isConnected()){
                LogUtils.i(TAG, "Ws Channel is connected, and is about to disconnect.");
            }
            this.mWsChannel.disconnect();
            // Clearing the field makes isConnected return false and sendMsg skip until the next
            // connect; a second release does nothing.
            this.mWsChannel = null;
        }

    }

    @Override
    public void setMsgSendListener(MsgSendListener msgSendListener) {
        // Wrapped the same way as the receive listener in connect before it is stored.
        MsgSendListener wrappedMsgSendListener = (MsgSendListener)ZeusTransformUtils.wrapperContextForParams(msgSendListener,MsgSendListener.class, "jaldalix.plugin.cloudgame");
        LogUtils.i(TAG, "setMsgSendListener");
        this.mMsgSendListener = wrappedMsgSendListener;
    }

    @Override
    public void sendMsg(WsProxyChannelMsg msg) {
        LogUtils.i(TAG,this.mWsChannel +  " sendMsg, msg :" + msg);
        // Before connect or after release the message is dropped without any call to the send
        // listener.
        if(this.mWsChannel!=null) {
            this.mWsChannel.sendMsg(convertWsProxyChannelMsgToWsChannelMsg(msg), this.mInternalMsgSendListener);
        }
    }

    /**
     * One instance serves every send and looks up mMsgSendListener only when a result arrives, so
     * results go to the listener current at that time, not at send time.
     */
    private final WsChannelSendListener mInternalMsgSendListener = new WsChannelSendListener() {
        @Override
        public void onSendResult(WsChannelMsg wsChannelMsg, boolean sendSuccess) {
            LogUtils.i(TAG, "onSendResult");
            if (mMsgSendListener != null) {
                mMsgSendListener.onSendResult(convertWsChannelMsgToWsProxyChannelMsg(wsChannelMsg), sendSuccess);
            }
        }
    };
}
