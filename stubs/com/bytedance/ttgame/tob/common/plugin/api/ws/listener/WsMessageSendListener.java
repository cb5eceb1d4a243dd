// Stand-in for the host websocket channel plug-in's listener of send results.
package com.bytedance.ttgame.tob.common.plugin.api.ws.listener;

import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo;

import org.json.JSONObject;

public interface WsMessageSendListener {
    void onSendResult(WsMessageInfo msgInfo, boolean isSuccess, JSONObject extraJson);
}
