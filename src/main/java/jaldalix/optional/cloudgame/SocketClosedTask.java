/*
 * A socket's close becomes a task that runs on the channel's handler thread and changes the
 * WsChannel's fields directly through listener.connection. When the closed socket is still
 * current, it records the closed state and stops the heartbeat through channel.onClosed. It then
 * reports the close to the listener and either reconnects at once or schedules the next retry.
 */
package jaldalix.optional.cloudgame;

import android.util.Pair;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

// posted by WsChannel.SocketListener when its socket closes
public class SocketClosedTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsChannel.SocketListener listener;
    /**
     * The socket whose close this task carries, compared by identity with the channel's current
     * one.
     */
    final CloudWebSocket expectedSocket;
    /**
     * reason is the normal or abnormal reason SocketListener chose from the code; description is
     * the server's own close reason.
     */
    final String reason;
    final int code;
    final String description;
    SocketClosedTask(final WsChannel.SocketListener listener, final CloudWebSocket socket, final String reason, final int code, final String description) {
        super();
        CloudWebSocket wrappedSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(socket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
        this.listener = listener;
        this.expectedSocket = wrappedSocket;
        this.reason = reason;
        this.code = code;
        this.description = description;
    }

    @Override
    public void run() {
        // When PatchProxy.proxy returns non-null, nothing of the close is handled.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "497f50e2daf1e4650b6607bd68c3f98a") != null) {
            return;
        } else {
            Logger.d("WsChannelSdk_ok", "----------onClosed--------");
            // Only the current socket may close the connection; close events from a replaced
            // socket change nothing.
            if (this.listener.connection.currentSocket == this.expectedSocket) {
                this.listener.connection.setState(ConnectionState.CONNECT_CLOSED.ordinal());
                // This is cleared before the callbacks run, so they and the reconnect below
                // already see no current socket.
                this.listener.connection.currentSocket = null;
                this.listener.connection.channel.onClosed();
                if (this.listener.connection.callback != null) {
                    this.listener.connection.callback.onDisconnected(this.reason, this.code, this.description);
                }
                // A pending reconnect takes priority over automatic retry. The flag is reset first
                // so it is used only once, and no retry is scheduled.
                if (this.listener.connection.reconnectPending) {
                    this.listener.connection.reconnectPending = false;
                    // getUrl gives the url at the current index, which is the first one after
                    // handleMsg reset the provider.
                    this.listener.connection.reconnect(this.listener.connection.urlProvider.getUrl());
                    return;
                }
                if (!this.listener.connection.manualClose) {
                    // Retries happen only when the close was not manual. The pair holds a String
                    // in first and a Long in second, and they go to scheduleRetry in reverse
                    // order.
                    final Pair retryInfo = this.listener.connection.urlProvider.nextRetry(null);
                    // A negative wait makes scheduleRetry set and report CONNECT_FAILED, since
                    // reportFailure is true; a wait of 2000 connects to the next url 2000 ms
                    // later.
                    this.listener.connection.scheduleRetry(
                            (Long) ZeusTransformUtils.preCheckCast(retryInfo.second, Long.class, "jaldalix.plugin.cloudgame"),
                            (String) ZeusTransformUtils.preCheckCast(retryInfo.first, String.class, "jaldalix.plugin.cloudgame"),
                            true);
                }
            }
            return;
        }
    }
}
