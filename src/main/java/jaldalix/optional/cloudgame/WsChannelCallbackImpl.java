/*
 * Receives callbacks from the websocket channel layer and turns them into Intents sent through a
 * WsBroadcaster. Binary frames are decoded by the converter from WsMsgConverterFactory and tagged
 * with a channel id and component. Each decoded message is broadcast as a payload once for every
 * ConnectionKeeper session whose holder has the same channel id. Connection events are parsed into
 * ConnectionState, stored in connectionKeeper.connectionStates and broadcast, and may then trigger
 * a reconnect through channelManager; each pong rebroadcasts every stored state. setChannelManager
 * has to run before an event arrives while online, because tryConnectClient calls channelManager
 * without a null check.
 */
package jaldalix.optional.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.server.WsChannelService;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public final class WsChannelCallbackImpl implements WsChannelCallback {
    public static ChangeQuickRedirect changeQuickRedirect;

    private final Context mContext;
    /**
     * A DefaultSendCallback made in the constructor and shared with the broadcaster; onSendResult
     * forwards to it too.
     */
    private WsBroadcaster.SendCallback callback;
    private final ConnectionKeeper connectionKeeper;
    /**
     * Null until setChannelManager runs.
     */
    private WsChannelManager channelManager;
    /**
     * Incremented only while debug logging is on, so it counts debug-mode payload broadcasts,
     * starting at 1.
     */
    private final AtomicInteger msgCount;
    private WsBroadcaster broadcaster;

    WsChannelCallbackImpl(Context context, final ConnectionKeeper connectionKeeper) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        callback = new DefaultSendCallback();
        this.broadcaster = new WsBroadcaster(callback);
        this.msgCount = new AtomicInteger(0);
        // The context is wrapped twice: once as a parameter above, then with wrapperContext before
        // being stored.
        this.mContext = (Context) ZeusTransformUtils.wrapperContext(context,
                "jaldalix.plugin.cloudgame");
        this.connectionKeeper = connectionKeeper;
    }

    @Override
    public void onBinaryMessage(int channelId, byte[] data) {
        if (PatchProxy.proxy(new Object[]{channelId, data}, this, changeQuickRedirect, false,
                "e088f36694963b777e663cc0fa9cf222") != null) {
            return;
        }
        // A null frame is dropped before any object is built.
        if (data == null) {
            return;
        }
        // channelId and data are copied onto a WsChannelService.ab, the form that dispatchMessage
        // reads.
        WsChannelService.ab wsChannelResponse = new WsChannelService.ab();
        wsChannelResponse.channelId = channelId;
        wsChannelResponse.data = data;
        this.dispatchMessage(wsChannelResponse);
    }

    /**
     * Left empty, so commands are ignored.
     */
    @Override
    public void onCommand(String serviceName, JSONObject jsonObject) {

    }

    @Override
    public void onEvent(IWsChannelClient clientProxy, int channelId, JSONObject jsonObject) {
        if (PatchProxy.proxy(new Object[]{clientProxy, channelId, jsonObject}, this, changeQuickRedirect, false,
                "37049ce1cb66f71b1fc1872c4327bcd5") != null) {
            return;
        }
        clientProxy = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(clientProxy,
                IWsChannelClient.class, "jaldalix.plugin.cloudgame");
        if (jsonObject == null) {
            return;
        }
        try {
            // The channel id is written into the JSON before ConnectionState.fromJson parses it; a
            // JSONException is only printed, and parsing still goes ahead.
            jsonObject.put("channel_id", channelId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The state is stored and broadcast before any reconnect is attempted.
        this.onMessage(clientProxy, ConnectionState.fromJson(jsonObject));
        this.tryConnectClient(clientProxy);
    }

    private void tryConnectClient(final IWsChannelClient clientProxy) {
        if (PatchProxy.proxy(new Object[]{clientProxy}, this, changeQuickRedirect,
                false, "79b4e17b6af85b72170a178bb94ea858") != null) {
            return;
        }

        final IWsChannelClient client = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(clientProxy,
                IWsChannelClient.class, "jaldalix.plugin.cloudgame");
        WsStateMonitor stateMonitor = WsStateMonitor.getInstance(this.mContext);
        // Reconnects only when WsStateMonitor reports online; offline events just update the
        // stored state.
        if (!stateMonitor.isOnline()) {
            return;
        }
        channelManager.connect(client);

    }

    @Override
    public void onMessage(IWsChannelClient clientProxy, ConnectionState connectionState) {
        if (PatchProxy.proxy(new Object[]{clientProxy, connectionState}, this, changeQuickRedirect, false,
                "297c1b2c800cc64dcd6f120f916e15b1") != null) {
            return;
        }

        clientProxy = (IWsChannelClient) ZeusTransformUtils.wrapperContextForParams(clientProxy,
                IWsChannelClient.class, "jaldalix.plugin.cloudgame");
        if (connectionState == null) {
            return;
        }

        // Keyed by channel id, so a newer state for a channel replaces the older one; onPong
        // rebroadcasts these values.
        this.connectionKeeper.connectionStates.put(connectionState.getChannelId(), connectionState);
        try {
            Intent intent = new Intent();
            intent.setAction("com.bytedance.article.wschannel.receive.connection");
            intent.putExtra("connection", connectionState);
            this.broadcaster.send(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPing() {
    }

    private void dispatchMessage(WsChannelService.ab frame) {
        if (PatchProxy.proxy(new Object[]{frame}, this, changeQuickRedirect, false,
                "3e5bbf6175a80312cfdf92360628343f") != null) {
            return;
        }
        if (frame == null) {
            return;
        }
        if (frame.data == null) {
            return;
        }

        try {
            byte[] data = frame.data;
            if (Logger.debug()) {
                Logger.d("WsChannelService", "data = " + ProcessNameUtils.bytesToHexString(data) + " data.length = " + data.length);
            }
            // A decode result identical to the shared EMPTY instance is dropped without
            // broadcasting.
            WsChannelMsg wsChannelMsg = WsMsgConverterFactory.getConverter().decode(data);
            if (wsChannelMsg == WsChannelMsg.EMPTY) {
                return;
            }
            wsChannelMsg.setChannelId(frame.channelId);
            // Every decoded message is stamped with WsChannelService as its component.
            wsChannelMsg.setComponentName(new ComponentName(this.mContext, WsChannelService.class));
            if (Logger.debug()) {
                Logger.d("WsChannelService", "version =  seqId = " + wsChannelMsg.getSeqId() + " logId = " + wsChannelMsg.getLogId() + " wsChannelMsg = " + wsChannelMsg.toString());
            }
            // With no sessions, the decoded message is discarded.
            if (this.connectionKeeper.sessions == null || this.connectionKeeper.sessions.size() <= 0) {
                return;
            }
            // One broadcast per matching holder: with sessions on channels 1, 2 and 1, a message
            // on channel 1 is sent twice.
            for (Map.Entry<?, ChannelHolder> entry : this.connectionKeeper.sessions.entrySet()) {
                ChannelHolder holder = (ChannelHolder) ZeusTransformUtils.preCheckCast(entry.getValue(),
                        ChannelHolder.class, "jaldalix.plugin.cloudgame");
                // Null holders from preCheckCast are skipped.
                if (holder != null && holder.getChannelId() == wsChannelMsg.getChannelId()) {
                    Intent intent = new Intent();
                    intent.setAction("com.bytedance.article.wschannel.receive.payload");
                    intent.putExtra("payload", wsChannelMsg);
                    if (Logger.debug()) {
                        intent.putExtra("msg_count", this.msgCount.addAndGet(1));
                    }
                    this.broadcaster.send(intent);
                }
            }
        } catch (Throwable e) {
            // A ProtocolException is logged as an unsupported protocol and anything else is
            // printed; either way the message is dropped, though intents already sent stay sent.
            if (e instanceof ProtocolException) {
                Logger.e("WsChannelSdk", "Unsupported message protocol, ignore this message");
            } else {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPong() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false,
                "d2437f9943a0447fb6b471824fd4644a") != null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.bytedance.article.wschannel.syncconnectstate");
        intent.putParcelableArrayListExtra("connection",
                new ArrayList(this.connectionKeeper.connectionStates.values()));
        this.broadcaster.send(intent);
    }

    void setChannelManager(WsChannelManager channelManager) {
        this.channelManager = channelManager;
    }

    @Override
    public void onSendResult(WsChannelMsg msg, boolean success) {
        if (PatchProxy.proxy(new Object[]{msg, new Byte(success ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                "14f901836f594a2a20e08b852c365945") != null) {
            return;
        }
        // Send results go to the same DefaultSendCallback the broadcaster was built with.
        callback.onSendResult(msg, success);

    }
}
