/*
 * Calls from outside (connect, disconnect, sendMsg) post their work to mHandler, and
 * SocketListener posts each socket event there too, so currentSocket, manualClose,
 * reconnectPending and the url index change on one thread only. reconnect is the one place that
 * creates a RealCloudWebSocket; it runs on the first connect, after a parameter change, after a
 * retry delay and after a reconnect-pending close. Events are tied to the socket that raised them
 * and dropped unless it is still currentSocket, so the late events of a cancelled socket never get
 * through. The listener hears of every state change through report, with the channel's id.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.wschannel.event.ConnectionState;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * One websocket channel to its server, as WsChannelFactory makes it for a ChannelInfo. It connects
 * to the first of the channel's urls with the channel's ids as query parameters, hands each
 * binary frame up as a WsChannelMsg and each open, close and failure as a ConnectEvent, pings
 * through its HeartBeat while open, and after a close it did not ask for or a failed connect
 * tries again under RetryTimesPolicy, the next url each time, until the budget is used up; an
 * open socket restores the budget. Its state is a ConnectionState ordinal (1 connecting, 2 failed,
 * 3 closed, 4 connected), or 5 while a retry waits. All of it runs on mHandler's thread: the
 * socket's events are posted there (SocketOpenedTask, SocketClosedTask, SocketPongTask) and so is
 * each call from outside.
 */
public class WsChannel implements WeakHandler.IHandler {
    private static final String TAG = "WsChannelSdk_ok";
    /** handleMsg: connect to the urls in obj (posted by ChannelConnectTask). */
    static final int MSG_CONNECT = 2;
    /** handleMsg: the urls in obj replace the old ones, an open socket is closed and opened again (ChannelParameterChangeTask). */
    static final int MSG_PARAMETER_CHANGE = 7;
    /**
     * isConnected is false while a retry waits, since this is not the connected ordinal.
     */
    static final int STATE_RETRY_WAITING = 5;

    /**
     * Built on WsThreadHandler's looper; every posted task and delayed retry of this channel runs
     * there.
     */
    final WeakHandler mHandler;
    final UrlProvider urlProvider;
    final HeartBeat heartbeat;
    final Channel channel = new Channel();
    final Callback callback = new Callback();
    /** The socket whose events count; the events of an older one are dropped. */
    CloudWebSocket currentSocket;
    /** Set while an open socket is closed to be opened again at once. */
    boolean reconnectPending;
    /** Set by disconnect(): the close or failure that follows is not retried. */
    boolean manualClose;

    private final ChannelInfo info;
    private final WsChannelListener listener;
    private final FrameCodec codec = new ProtoFrameCodec();
    /**
     * volatile because isConnected may be read on any thread while the handler thread writes it.
     */
    private volatile int state;

    WsChannel(Context context, ChannelInfo info, WsChannelListener listener) {
        this.info = info;
        this.listener = listener;
        mHandler = new WeakHandler(WsThreadHandler.getInstance().getHandler().getLooper(), this);
        urlProvider = new UrlProvider(new RetryTimesPolicy(context));
        heartbeat = new HeartBeat(new PingStrategy.DefaultPingStrategy(), mHandler);
    }

    void connect() {
        // Hands the channel's params and urls to ChannelConnectTask on the handler thread.
        mHandler.post(new ChannelConnectTask(this, info.getParams(), info.wsChannelUrl));
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED.ordinal();
    }

    /** Closes the socket (1000) for good: pending sends and retries are dropped, none follows. */
    public void disconnect() {
        mHandler.post(() -> {
            // It stays set until the next connect or parameter change clears it in handleMsg.
            manualClose = true;
            // Socket events that were posted but have not yet run, such as an open or a message,
            // are dropped along with them.
            mHandler.removeCallbacksAndMessages(null);
            heartbeat.stop();
            if (currentSocket != null) {
                // Before the upgrade, close cancels the socket and a failure follows; with
                // manualClose set it is not retried.
                currentSocket.close(WsConstants.CloseCode.NORMAL_CLOSURE, WsConstants.CloseReason.NORMAL_CLOSE_REASON);
            }
        });
    }

    /** Sends msg as one binary frame if connected, and tells sendListener whether it went out. */
    public void sendMsg(final WsChannelMsg msg, final WsChannelSendListener sendListener) {
        mHandler.post(() -> {
            // Short-circuits: while not connected nothing is encoded and false is reported; send
            // itself returns false after a close frame or a write error.
            boolean sent = isConnected() && currentSocket.send(ByteString.of(codec.encode(msg)));
            if (sendListener != null) {
                sendListener.onSendResult(msg, sent);
            }
        });
    }

    int getConnectState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    void updateParams(Map<String, String> params) {
        // Takes effect the next time getUrl builds a url; a socket already open keeps its old
        // query.
        urlProvider.params = params;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMsg(Message msg) {
        if (msg.what != MSG_CONNECT && msg.what != MSG_PARAMETER_CHANGE) {
            return;
        }
        // obj must hold String urls; the element type is not checked here.
        urlProvider.urls = (List<String>) msg.obj;
        // A new url list starts again at its first url with a full retry budget.
        urlProvider.reset();
        manualClose = false;
        // A parameter change on an open socket closes it first and leaves the reconnect to
        // SocketClosedTask; in every other case the connect happens now, cancelling any socket
        // still being set up.
        if (msg.what == MSG_PARAMETER_CHANGE && isConnected()) {
            reconnectPending = true;
            currentSocket.close(WsConstants.CloseCode.NORMAL_CLOSURE, WsConstants.CloseReason.NORMAL_CLOSE_REASON);
        } else {
            reconnect(urlProvider.getUrl());
        }
    }

    /** An open socket restores the retry budget and the first url. */
    void notifyConnected() {
        urlProvider.reset();
    }

    void reconnect(String url) {
        // The old socket is cancelled and forgotten, so its remaining events fail the
        // currentSocket check and are dropped.
        if (currentSocket != null) {
            currentSocket.cancel();
            currentSocket = null;
        }
        Request request = null;
        try {
            // Request.Builder accepts ws and wss urls by turning them into http and https;
            // anything it rejects, like a url without a scheme, throws IllegalArgumentException.
            request = url == null ? null : new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "not a websocket url: " + url);
        }
        // A null or rejected url ends in CONNECT_FAILED with no retry scheduled.
        if (request == null) {
            setState(ConnectionState.CONNECT_FAILED.ordinal());
            report(ConnectionState.CONNECT_FAILED);
            return;
        }
        setState(ConnectionState.CONNECTING.ordinal());
        report(ConnectionState.CONNECTING);
        // currentSocket is set right away, before any event, so the open that arrives later
        // matches it.
        currentSocket = RealCloudWebSocket.connect(request, new SocketListener(this));
    }

    /** Connects to url after delay; a negative delay means no retry is left. */
    void scheduleRetry(long delay, final String url, boolean reportFailure) {
        // reportFailure is false from onFailure, which has already reported CONNECT_FAILED, and
        // true after a close, so a used-up budget is reported once either way.
        if (delay < 0) {
            Logger.d(TAG, "retry budget used up");
            if (reportFailure) {
                setState(ConnectionState.CONNECT_FAILED.ordinal());
                report(ConnectionState.CONNECT_FAILED);
            }
            return;
        }
        setState(STATE_RETRY_WAITING);
        // A delay of 3000 reconnects to url 3000 ms later on the handler thread, unless disconnect
        // removes the pending task first.
        mHandler.postDelayed(() -> reconnect(url), delay);
    }

    private void onMessage(CloudWebSocket socket, ByteString bytes) {
        if (socket != currentSocket) {
            return;
        }
        try {
            WsChannelMsg msg = codec.decode(bytes.toByteArray());
            // The decoded message is stamped with this channel's id before the listener gets it.
            msg.setChannelId(info.channelId);
            listener.onMessageReceiver(msg);
        } catch (IOException e) {
            // A frame the codec cannot decode is logged and dropped; the socket stays open.
            Logger.d(TAG, "not a frame, dropped: " + e);
        }
    }

    private void onFailure(CloudWebSocket socket, Throwable throwable, Response response) {
        if (socket != currentSocket) {
            return;
        }
        Logger.d(TAG, "----------onFailure-------- " + throwable);
        // Cleared before anything else, so later events of the failed socket are dropped.
        currentSocket = null;
        channel.onClosed();
        setState(ConnectionState.CONNECT_FAILED.ordinal());
        report(ConnectionState.CONNECT_FAILED);
        if (!manualClose) {
            // The response is set only when the upgrade was refused; with a wait of -1,
            // scheduleRetry then only logs, since the failure was reported above.
            Pair<String, Long> retry = urlProvider.nextRetry(response);
            scheduleRetry(retry.second, retry.first, false);
        }
    }

    private void report(ConnectionState connectionState) {
        // Every event carries ChannelType.OK_HTTP and this channel's id.
        listener.onConnectionStateChange(new ConnectEvent(connectionState, ChannelType.OK_HTTP, info.channelId));
    }

    /** Runs the heartbeat while a socket is open. */
    final class Channel {
        void onOpened(Response response) {
            // currentSocket is the socket that just opened, as SocketOpenedTask checked.
            heartbeat.start(currentSocket);
        }

        void onClosed() {
            heartbeat.stop();
        }

        void onPong() {
            Logger.d(TAG, "pong with no heartbeat running");
        }
    }

    /** Tells the listener of each open and close. */
    final class Callback {
        void onConnected(Response response) {
            report(ConnectionState.CONNECTED);
        }

        void onDisconnected(String reason, int code, String description) {
            Logger.d(TAG, "closed: " + code + " " + reason + " (" + description + ")");
            report(ConnectionState.CONNECT_CLOSED);
        }
    }

    /** The channel's urls and query parameters, and which url the next connect goes to. */
    static class UrlProvider {
        final RetryTimesPolicy policy;
        List<String> urls;
        Map<String, String> params;
        private int index;

        UrlProvider(RetryTimesPolicy policy) {
            this.policy = policy;
        }

        /** The url to connect to now, with the query parameters; null without urls. */
        String getUrl() {
            if (urls == null || urls.isEmpty()) {
                return null;
            }
            // The index wraps over the list: with urls a and b, index 3 picks b (3 % 2 = 1).
            Uri.Builder builder = Uri.parse(urls.get(index % urls.size())).buildUpon();
            if (params != null) {
                // Each parameter is appended, encoded by Uri.Builder, after any query the url
                // already has.
                for (Map.Entry<String, String> param : params.entrySet()) {
                    builder.appendQueryParameter(param.getKey(), param.getValue());
                }
            }
            return builder.build().toString();
        }

        /**
         * The next url and the wait before it, or a wait of -1 once the budget is used up. The
         * response is a refused upgrade's (null after a close); it is only logged.
         */
        Pair<String, Long> nextRetry(Response response) {
            long delay = policy.getNextRetryTime();
            Logger.d(TAG, "retry in " + delay + " ms, " + policy + (response == null ? "" : ", upgrade answered " + response.code()));
            if (delay < 0) {
                return new Pair<>(null, delay);
            }
            // The index moves only when a retry is left, so the url after the current one is tried
            // next.
            index++;
            return new Pair<>(getUrl(), delay);
        }

        void reset() {
            policy.reset();
            index = 0;
        }
    }

    /** Posts the socket's events to the channel's thread. */
    static class SocketListener extends CloudWebSocketListener {
        final WsChannel connection;

        SocketListener(WsChannel connection) {
            this.connection = connection;
        }

        @Override
        public void onOpen(CloudWebSocket webSocket, Response response) {
            // Each callback here only posts; the channel's fields are changed on the handler
            // thread, not the socket's.
            connection.mHandler.post(new SocketOpenedTask(this, webSocket, response));
        }

        @Override
        public void onBinaryMessage(CloudWebSocket webSocket, ByteString bytes) {
            connection.mHandler.post(() -> connection.onMessage(webSocket, bytes));
        }

        @Override
        public void onClosed(CloudWebSocket webSocket, int code, String reason) {
            // The code picks the reason: NORMAL_CLOSURE gets the normal reason, any other code the
            // abnormal one; the server's own reason travels as description.
            String closeReason = code == WsConstants.CloseCode.NORMAL_CLOSURE
                    ? WsConstants.CloseReason.NORMAL_CLOSE_REASON : WsConstants.CloseReason.ABNORMAL_CLOSE_REASON;
            connection.mHandler.post(new SocketClosedTask(this, webSocket, closeReason, code, reason));
        }

        @Override
        public void onFailure(CloudWebSocket webSocket, Throwable throwable, Response response) {
            connection.mHandler.post(() -> connection.onFailure(webSocket, throwable, response));
        }

        @Override
        public void onPong(CloudWebSocket webSocket, ByteString payload) {
            connection.mHandler.post(new SocketPongTask(this, webSocket));
        }
    }
}
