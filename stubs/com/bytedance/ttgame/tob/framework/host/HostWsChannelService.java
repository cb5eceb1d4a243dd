// Stand-in for the host game framework's websocket channel plug-in, with the far end in memory:
// connect answers CONNECTED, each message sent is kept in channel.sent (and reported sent), and
// channel.push delivers a message from the far end, so a test or the example plays the cloud open
// platform (service 1; method 1 is a command, 2 an ack; the payload is the command's JSON).
package com.bytedance.ttgame.tob.framework.host;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.ttgame.tob.common.plugin.api.ws.IWsChannelService;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectEvent;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsConnectionState;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsInitInfo;
import com.bytedance.ttgame.tob.common.plugin.api.ws.bean.WsMessageInfo;
import com.bytedance.ttgame.tob.common.plugin.api.ws.instance.IWsChannelInstance;
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageListener;
import com.bytedance.ttgame.tob.common.plugin.api.ws.listener.WsMessageSendListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostWsChannelService implements IWsChannelService {
    public final Channel channel = new Channel();

    @Override
    public IWsChannelInstance getWsChannelInstance() {
        return channel;
    }

    public static class Channel implements IWsChannelInstance {
        private volatile boolean connected;
        private volatile WsMessageListener listener;
        public volatile WsInitInfo initInfo;
        public final List<WsMessageInfo> sent = new CopyOnWriteArrayList<>();

        void reset() {
            connected = false;
            listener = null;
            initInfo = null;
            sent.clear();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void connect(Context context, WsInitInfo initInfo, WsMessageListener listener, JSONObject extra) {
            this.initInfo = initInfo;
            this.listener = listener;
            connected = true;
            listener.onReceiveConnectEvent(new WsConnectEvent(WsConnectionState.CONNECTED), new JSONObject(), null);
        }

        @Override
        public void disconnect() {
            connected = false;
            WsMessageListener current = listener;
            if (current != null) {
                current.onReceiveConnectEvent(new WsConnectEvent(WsConnectionState.CONNECT_CLOSED), new JSONObject(), null);
            }
        }

        @Override
        public void sendMsg(WsMessageInfo msgInfo, WsMessageSendListener sendListener, JSONObject extra) {
            if (connected) {
                sent.add(msgInfo);
            }
            if (sendListener != null) {
                sendListener.onSendResult(msgInfo, connected, null);
            }
        }

        /** A message from the far end. */
        public void push(int method, String json) {
            listener.onReceiveMessage(new WsMessageInfo.Builder(initInfo == null ? 0 : initInfo.channelId)
                    .serviceAndMethod(WsChannelRouter.Open.service, method)
                    .payloadInfo("", "json", json.getBytes(StandardCharsets.UTF_8))
                    .build(), null);
        }

        /** The JSON of each message sent, oldest first. */
        public List<JSONObject> sentJson() {
            List<JSONObject> all = new CopyOnWriteArrayList<>();
            for (WsMessageInfo info : sent) {
                try {
                    all.add(new JSONObject(new String(info.getPayLoad(), StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            return all;
        }
    }
}
