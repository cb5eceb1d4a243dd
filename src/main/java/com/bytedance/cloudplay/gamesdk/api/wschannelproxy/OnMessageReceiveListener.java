/*
 * Callback for the link's changes of connection state, each with a JSON detail object, and for
 * incoming frames.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import org.json.JSONObject;

public interface OnMessageReceiveListener {
    void onReceiveConnectEvent(ConnectionState state, JSONObject connectJson);

    void onReceiveMsg(WsProxyChannelMsg msg);
}
