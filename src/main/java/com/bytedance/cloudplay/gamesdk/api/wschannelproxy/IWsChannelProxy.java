/*
 * Contract for the host's link: connect names the listener for connection events and incoming
 * frames, sendMsg writes frames, and the outcome of each send reaches the listener given to
 * setMsgSendListener.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import android.content.Context;

/** The long link to the cloud open platform, handed in by the host (ByteCloudGameSdk.setWsChannelProxy). */
public interface IWsChannelProxy {
    void connect(Context context, GameSDKConnectInfo connectInfo, OnMessageReceiveListener listener);

    boolean isConnected();

    void sendMsg(WsProxyChannelMsg msg);

    void setMsgSendListener(MsgSendListener listener);

    void release();
}
