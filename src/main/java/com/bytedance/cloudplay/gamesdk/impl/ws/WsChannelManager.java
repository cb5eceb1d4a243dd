/*
 * Owns the process's single long-link connection. initCloud stores the connect info, connect hands
 * it to the proxy together with the private receive listener, and sendMsg frames commands out.
 * Frames arriving on any thread are decoded to text there, then parsed and dispatched on the main
 * thread. Listener matching, auto-acking and state bookkeeping all happen there, so the main
 * thread is the only one that touches mState and the connect counters.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.common.wschannel.event.ConnectionState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaldalix.optional.cloudgame.MonitorHelper;

import org.json.JSONObject;

/**
 * The long link to the cloud open platform, over the IWsChannelProxy the host hands in
 * (ByteCloudGameSdk.setWsChannelProxy), or the SDK's own DefaultWsChannel when none was. Each
 * frame carries one command (method 1) or one ack (method 2) as JSON. Incoming commands and acks and state changes go to the registered
 * listeners on the main thread; a command is acked unless a listener that took it answers it
 * itself. Each command sent and received, each ack received and each state change is reported to
 * the monitor.
 */
public class WsChannelManager {
    private static final String TAG = "WsChannelManager";
    /**
     * This is an eager singleton that every caller shares through inst().
     */
    private static final WsChannelManager INSTANCE = new WsChannelManager();

    /**
     * Written both into the connect info and into every outgoing frame.
     */
    static final int WS_CHANNEL_ID = 1;
    static final int METHOD_CMD = 1;
    static final int METHOD_ACK = 2;
    static final String PAYLOAD_TYPE = "json";

    /** The open platform's address; tests and the example point it at this machine. */
    public static String wsChannelUrl = "wss://open.cloudgame.example/ws";

    /**
     * Copy-on-write, so each dispatch loop walks a snapshot even if a listener registers or
     * unregisters from inside a callback.
     */
    private final List<WsChannelListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because sendMsg, isConnected and release may run on any thread while connect
     * installs the default channel.
     */
    private volatile IWsChannelProxy mProxy;
    private Context mContext;
    private GameSDKConnectInfo mConnectInfo;
    /**
     * Only the main thread reads or writes this. It is passed as oldState on the next change, so
     * the first change reports CONNECTION_UNKNOWN as the old state.
     */
    private ConnectionState mState = ConnectionState.CONNECTION_UNKNOWN;
    /**
     * These hold the number of connect attempts and the elapsedRealtime stamps of the last
     * CONNECTING and CONNECTED; reportState uses them to time connects and sessions.
     */
    private int mConnectCount;
    private long mConnectingAt;
    private long mConnectedAt;

    public static WsChannelManager inst() {
        return INSTANCE;
    }

    public void setWsChannelProxy(IWsChannelProxy proxy) {
        mProxy = proxy;
    }

    public IWsChannelProxy getWsChannelProxy() {
        return mProxy;
    }

    public void registerWsChannelListener(WsChannelListener listener) {
        // Null and already-registered listeners are ignored, so each listener gets one call per
        // event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterWsChannelListener(WsChannelListener listener) {
        mListeners.remove(listener);
    }

    /** Keeps what connect() hands the proxy: this device's ids and the open platform's address. */
    public void initCloud(Context context, String deviceId, String installId) {
        GameSDKConnectInfo info = new GameSDKConnectInfo();
        info.wsChannelId = WS_CHANNEL_ID;
        info.deviceId = deviceId;
        info.installId = installId;
        // The address is read here and not in connect. A change to wsChannelUrl reaches the next
        // connect only after initCloud is called again.
        info.wsChannelUrl = Collections.singletonList(wsChannelUrl);
        mContext = context;
        mConnectInfo = info;
    }

    public void connect() {
        // Falls back to DefaultWsChannel and keeps it in mProxy, so later sends and release use
        // the same channel. This happens even when initCloud has not run yet.
        IWsChannelProxy proxy = mProxy != null ? mProxy : (mProxy = new DefaultWsChannel());
        if (mConnectInfo == null) {
            Log.e(TAG, "connect: initCloud not called");
            return;
        }
        Log.i(TAG, "connect: " + mConnectInfo.wsChannelUrl);
        // Every connect registers the same field listener, so all proxies report into the same
        // handlers.
        proxy.connect(mContext, mConnectInfo, mReceiveListener);
    }

    public boolean isConnected() {
        IWsChannelProxy proxy = mProxy;
        return proxy != null && proxy.isConnected();
    }

    public void release() {
        IWsChannelProxy proxy = mProxy;
        if (proxy != null) {
            proxy.release();
        }
    }

    /** Returns -1 when the command could not be sent (no proxy or not connected), else 0. */
    public int sendMsg(WsChannelRouter router, WsChannelCmd cmd) {
        IWsChannelProxy proxy = mProxy;
        // Dropped commands are not queued. The caller sees -1 and must resend the command itself.
        if (proxy == null || !proxy.isConnected()) {
            Log.w(TAG, "sendMsg: not connected, drop " + cmd.getInst());
            return -1;
        }
        // The route decides the frame's service, and the command's numeric seq also becomes the
        // frame's seqId.
        proxy.sendMsg(frame(router.service, METHOD_CMD, cmd.getSeq(), cmd.toJson()));
        MonitorHelper.reportSendCmd(cmd);
        return 0;
    }

    private static WsProxyChannelMsg frame(int service, int method, String seq, String json) {
        // seqId stays 0 when the seq is null or not a number, because parseLong throws for both.
        // The payload still carries the seq as text.
        long seqId = 0;
        try {
            seqId = Long.parseLong(seq);
        } catch (NumberFormatException e) {
            // a seq the other side made up need not be a number
        }
        return WsProxyChannelMsg.Builder.create(WS_CHANNEL_ID)
                .setSeqId(seqId)
                .setService(service)
                .setMethod(method)
                .setPayloadType(PAYLOAD_TYPE)
                .setPayload(json.getBytes(StandardCharsets.UTF_8))
                .build();
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so dispatch stays synchronous and in order there. Other
        // threads post to the main queue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private List<WsChannelListener> listenersOf(String event, String inst) {
        List<WsChannelListener> result = new ArrayList<>();
        // A command missing its route or instruction reaches no listener, but onReceiveCmd still
        // sends an ack for it.
        if (event == null || inst == null) {
            return result;
        }
        for (WsChannelListener listener : mListeners) {
            List<String> events = listener.listenEvents();
            // A listener whose listenEvents is null is skipped, and wantReceiveInst is asked only
            // once the route matches.
            if (events != null && events.contains(event) && listener.wantReceiveInst(inst)) {
                result.add(listener);
            }
        }
        return result;
    }

    private void onReceiveCmd(WsProxyChannelMsg msg, WsChannelCmd cmd) {
        MonitorHelper.reportReceiveCmd(cmd);
        List<WsChannelListener> listeners = listenersOf(cmd.getEvent(), cmd.getInst());
        // The non-short-circuit |= asks every matching listener, even after one has said yes. A
        // single yes is enough to suppress the automatic ack.
        boolean replyBySelf = false;
        for (WsChannelListener listener : listeners) {
            replyBySelf |= listener.replyAckBySelf(cmd);
        }
        if (!replyBySelf) {
            Ack ack = Ack.create(cmd);
            // The automatic ack always reports code 0. It is sent before the listeners handle the
            // command, so it cannot carry their outcome.
            ack.getExtraObj().put("code", 0);
            IWsChannelProxy proxy = mProxy;
            if (proxy != null) {
                // The ack goes back on the service the command arrived on, with the command's seq.
                proxy.sendMsg(frame(msg.service, METHOD_ACK, cmd.getSeq(), ack.toJson()));
            }
        }
        for (WsChannelListener listener : listeners) {
            listener.onMessageReceiveCmd(cmd);
        }
    }

    private void onReceiveAck(Ack ack) {
        // Only acks whose JSON embeds the answered request are dispatched, since routing needs
        // that request's instruction.
        if (ack.getReq() == null) {
            Log.w(TAG, "ack without its request: " + ack.toJson());
            return;
        }
        MonitorHelper.reportReceiveAck(ack);
        // The route comes from the ack's own event or, when that is null, from the request's
        // event.
        for (WsChannelListener listener : listenersOf(ack.getEvent(), ack.getReq().getInst())) {
            listener.onMessageReceiveAck(ack);
        }
    }

    private void onStateChange(ConnectionState state, int code) {
        ConnectionState oldState = mState;
        mState = state;
        reportState(state);
        for (WsChannelListener listener : mListeners) {
            listener.onWsChannelStateChange(state, code, oldState);
        }
    }

    /**
     * Reports a state as the monitor numbers them (0 connecting, 1 connected, 2 failed, 3 closed,
     * 5 unknown), with the connects so far, the last connect's cost and how long the link was kept.
     */
    private void reportState(ConnectionState state) {
        long now = SystemClock.elapsedRealtime();
        switch (state) {
            case CONNECTING:
                // Every CONNECTING counts as a new attempt, so reconnects raise the count.
                mConnectCount++;
                mConnectingAt = now;
                MonitorHelper.reportSocketState(0, mConnectCount, 0, 0);
                break;
            case CONNECTED:
                mConnectedAt = now;
                // Connect cost is the time since the last CONNECTING. For example, CONNECTING at
                // 10000 ms and CONNECTED at 10350 ms report a cost of 350.
                MonitorHelper.reportSocketState(1, mConnectCount, now - mConnectingAt, 0);
                break;
            case CONNECT_FAILED:
                MonitorHelper.reportSocketState(2, mConnectCount, now - mConnectingAt, 0);
                break;
            case CONNECT_CLOSED:
                // Session length is measured from the last CONNECTED, or reported as 0 when the
                // link has never connected.
                MonitorHelper.reportSocketState(3, mConnectCount, 0, mConnectedAt == 0 ? 0 : now - mConnectedAt);
                break;
            // Every other state maps to 5, so code 4 is never sent from here.
            default:
                MonitorHelper.reportSocketState(5, mConnectCount, 0, 0);
        }
    }

    private final OnMessageReceiveListener mReceiveListener = new OnMessageReceiveListener() {
        @Override
        public void onReceiveConnectEvent(com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState state, JSONObject connectJson) {
            // The proxy's enum is converted to the wschannel enum by constant name. Enum.valueOf
            // throws IllegalArgumentException for a name the target enum lacks.
            final ConnectionState newState = state == null ? ConnectionState.CONNECTION_UNKNOWN : ConnectionState.valueOf(state.name());
            // optInt gives 0 when error_code is absent or not numeric.
            final int code = connectJson == null ? 0 : connectJson.optInt("error_code");
            Log.i(TAG, "connect event: " + newState + ", " + connectJson);
            runOnMain(() -> onStateChange(newState, code));
        }

        @Override
        public void onReceiveMsg(final WsProxyChannelMsg msg) {
            if (msg == null || msg.payload == null) {
                return;
            }
            // The payload is decoded as UTF-8 on the delivering thread; only parsing and dispatch
            // move to the main thread.
            final String json = new String(msg.payload, StandardCharsets.UTF_8);
            Log.d(TAG, "receive: " + json);
            runOnMain(() -> {
                // Any method other than 2 is treated as a command, not just method 1.
                if (msg.method == METHOD_ACK) {
                    onReceiveAck(Ack.fromJson(json));
                } else {
                    onReceiveCmd(msg, WsChannelCmd.fromJson(json));
                }
            });
        }
    };
}
