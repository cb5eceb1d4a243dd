package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

// inner class of SocketListener
public class SocketListener$7 implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsConnection.SocketListener listener;
    final ChannelWebSocket expectedSocket;
    SocketListener$7(final WsConnection.SocketListener listener, final ChannelWebSocket webSocket) {
        super();
        ChannelWebSocket wrappedSocket = (ChannelWebSocket) ZeusTransformUtils.wrapperContextForParams(webSocket, ChannelWebSocket.class, "jaldalix.plugin.cloudgame");
        this.listener = listener;
        this.expectedSocket = wrappedSocket;
    }

    @Override
    public void run() {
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
                this.listener.connection.channel.onPong();
            }
            return;
        }
    }
}
