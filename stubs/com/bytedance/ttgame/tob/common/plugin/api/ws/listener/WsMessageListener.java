// Stand-in for the host websocket channel plug-in's listener of connection events and messages.
package com.bytedance.ttgame.tob.common.plugin.api.ws.listener;

import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectEvent;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo;

import org.json.JSONObject;

public interface WsMessageListener {
    void onReceiveConnectEvent(WsConnectEvent connectEvent, JSONObject connectJson, JSONObject extraInfo);

    void onReceiveMessage(WsMessageInfo msgInfo, JSONObject extraJson);
}
