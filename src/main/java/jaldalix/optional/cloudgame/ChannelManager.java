/*
 * Keeps one WsConnection connected from the looper's thread. It also holds the shared context,
 * observer, config and dispatcher for the package to use.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The apps' channels (the app map's holders by channel id) over one WsConnection, kept connected
 * from the looper's thread: it connects the connection if it is not connected, and again each
 * time the connection reports itself lost. Its MessageDispatcher shares its ClientConfig.
 */
public class ChannelManager {
    final Context context;
    final WsAppMapObserver appMapObserver;
    final ClientConfig clientConfig;
    final MessageDispatcher messageDispatcher;
    private final WsConnection connection;
    private final Handler handler;

    public ChannelManager(Context context, Looper looper, WsAppMapObserver appMapObserver, ClientConfig clientConfig,
            MessageDispatcher messageDispatcher, WsConnection connection) {
        this.context = context;
        this.appMapObserver = appMapObserver;
        this.clientConfig = clientConfig;
        this.messageDispatcher = messageDispatcher;
        this.connection = connection;
        this.handler = new Handler(looper);
        // The listener is added before the first check, so any loss reported after construction
        // leads to a posted reconnect.
        connection.addListener(connected -> {
            if (!connected) {
                // Connects are posted, not run in place, so they happen on the looper's thread and
                // never inside the listener call or the constructor.
                handler.post(connection::connect);
            }
        });
        if (!connection.isConnected()) {
            handler.post(connection::connect);
        }
    }
}
