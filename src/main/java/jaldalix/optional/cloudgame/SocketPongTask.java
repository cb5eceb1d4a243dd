/*
 * A pong from a socket is posted here and handed on only while that socket is still the channel's
 * current one; pongs of a replaced socket are dropped without effect.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

// posted by WsChannel.SocketListener when its socket gets a pong
public class SocketPongTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Gives access to the WsChannel through listener.connection.
     */
    final WsChannel.SocketListener listener;
    final CloudWebSocket expectedSocket;
    SocketPongTask(final WsChannel.SocketListener listener, final CloudWebSocket webSocket) {
        super();
        CloudWebSocket wrappedSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(webSocket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
        this.listener = listener;
        this.expectedSocket = wrappedSocket;
    }

    @Override
    public void run() {
        // When PatchProxy.proxy returns non-null, the pong is ignored.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ec357135d160eba3f32d0c19e28aa0a6") != null) {
            return;
        } else if (this.expectedSocket != this.listener.connection.currentSocket) {
            return;
        } else {
            // Each pong goes to exactly one place: the heartbeat when it is enabled, otherwise the
            // channel. Neither sees it twice.
            if (this.listener.connection.heartbeat.isEnabled()) {
                this.listener.connection.heartbeat.handlePong();
            } else {
                // channel.onPong only writes a debug log.
                this.listener.connection.channel.onPong();
            }
            return;
        }
    }
}
