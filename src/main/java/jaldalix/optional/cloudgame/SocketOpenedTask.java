/*
 * A socket's open is posted to the channel's handler thread and marks the WsChannel connected only
 * if that socket is still the current one. The task then restores the retry budget, starts the
 * heartbeat on the socket and reports CONNECTED to the listener, in that order.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import okhttp3.Response;

// posted by WsChannel.SocketListener when its socket opens
public class SocketOpenedTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    final WsChannel.SocketListener listener;
    final CloudWebSocket expectedSocket;
    /**
     * The upgrade response with status 101, passed on to channel.onOpened and
     * callback.onConnected.
     */
    final Response response;
    SocketOpenedTask(final WsChannel.SocketListener listener, final CloudWebSocket socket, final Response response) {
        super();
        CloudWebSocket wrappedSocket = (CloudWebSocket) ZeusTransformUtils.wrapperContextForParams(socket, CloudWebSocket.class, "jaldalix.plugin.cloudgame");
        this.listener = listener;
        this.expectedSocket = wrappedSocket;
        this.response = response;
    }

    /**
     * The identity check drops open events from a socket that is no longer current, so an old
     * socket cannot mark the connection open.
     */
    @Override
    public void run() {
        // When PatchProxy.proxy returns non-null, the open is not handled.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "55da6fb597e54905215fe5a32435f82f") != null) {
            return;
        } else {
            Logger.d("WsChannelSdk_ok", "----------onOpen--------");
            if (this.listener.connection.currentSocket == this.expectedSocket) {
                // The connected state is set before any listener is told, so callbacks already see
                // it; a connect request that arrives in it is skipped.
                this.listener.connection.setState(ConnectionState.CONNECTED.ordinal());
                // Resets the retry budget and the url index, so the next failure starts again from
                // the first url.
                this.listener.connection.notifyConnected();
                // Starts the heartbeat on currentSocket, which the check above proved is this
                // socket.
                this.listener.connection.channel.onOpened(this.response);
                if (this.listener.connection.callback != null) {
                    this.listener.connection.callback.onConnected(this.response);
                }
            }
            return;
        }
    }
}
