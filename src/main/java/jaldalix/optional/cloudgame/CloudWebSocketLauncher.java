/*
 * Bridges the socket's listener callbacks to a BaseConnection and a ReactListener. Each event is
 * posted to netHandler, so the connection receives them in order on one thread.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import okhttp3.Request;
import okhttp3.Response;
import okio.ByteString;

/**
 * Opens a connection's websocket to its meta's url and hands the socket's events to the
 * connection on the net handler's thread: the upgrade's response, then the open, after which one
 * ping goes out (its sending and its pong go to the listener); a failure (with a refused
 * upgrade's response); the close.
 */
class CloudWebSocketLauncher {
    void launch(final ReactListener listener, final BaseConnection<?> connection, ConnectionMeta meta,
            final Handler netHandler) {
        RealCloudWebSocket.connect(new Request.Builder().url(meta.url).build(), new CloudWebSocketListener() {
            @Override
            public void onOpen(CloudWebSocket socket, Response response) {
                netHandler.post(() -> {
                    // onResponse runs before onOpen, so the connection already has the upgrade's
                    // response when it becomes open.
                    connection.onResponse(response);
                    connection.onOpen();
                    // The ping goes out on the net handler's thread, after the connection has
                    // handled the open.
                    socket.sendPing();
                    listener.onPingSent();
                });
            }

            @Override
            public void onPong(CloudWebSocket socket, ByteString payload) {
                netHandler.post(listener::onPongReceived);
            }

            @Override
            public void onFailure(CloudWebSocket socket, Throwable throwable, Response response) {
                netHandler.post(() -> {
                    // A failure with no response skips onResponse, and onFailure is called in
                    // either case.
                    if (response != null) {
                        connection.onResponse(response);
                    }
                    connection.onFailure();
                });
            }

            @Override
            public void onClosed(CloudWebSocket socket, int code, String reason) {
                // The close code and reason are not passed on; the connection only learns that the
                // socket closed.
                netHandler.post(connection::onClose);
            }
        });
    }
}
