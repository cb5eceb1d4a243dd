// Stand-in for one channel of the host's websocket channel plug-in.
package com.bytedance.ttgame.tob.common.plugin.api.ws.instance;

import android.content.Context;

import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsInitInfo;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo;
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageListener;
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageSendListener;

import org.json.JSONObject;

public interface IWsChannelInstance {
    boolean isConnected();

    void connect(Context context, WsInitInfo initInfo, WsMessageListener listener, JSONObject extra);

    void disconnect();

    void sendMsg(WsMessageInfo msgInfo, WsMessageSendListener listener, JSONObject extra);
}
