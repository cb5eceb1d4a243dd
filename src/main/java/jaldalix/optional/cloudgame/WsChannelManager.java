/*
 * Keeps channel clients connecting across network changes. Every client handed to connect is added
 * to a concurrent set, and its connect is posted to the manager's looper, so the caller's thread
 * never runs it. A network-change message posts connect again for the whole set. Sessions and
 * per-channel clients live in the ConnectionKeeper's maps, so a channel id always maps to one
 * reused client.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's manager of channel clients, as WsChannelManagerProvider builds it. connect keeps a
 * client and connects it on the looper's thread, addSession does so for an app's channel; a network
 * change (message 3, net type in arg1, from the ConnectivityReceiver it registers) connects every
 * kept client again. The clients report to the ClientFactory's callback, which shares the
 * manager's ConnectionKeeper.
 */
public class WsChannelManager {
    static final int MSG_NETWORK_CHANGED = 3;

    final ConnectionKeeper connectionKeeper;
    final ClientFactory clientFactory;
    private final Handler handler;
    /**
     * A concurrent key set lets the receiver's thread iterate while other threads add clients.
     * Adding the same client twice keeps one entry.
     */
    private final Set<IWsChannelClient> clients = ConcurrentHashMap.newKeySet();

    public WsChannelManager(Context context, Looper looper, WsContextHelper contextHelper,
            ConnectionKeeper connectionKeeper, ClientFactory clientFactory, WsHandlerHolder handlerHolder) {
        this.connectionKeeper = connectionKeeper;
        this.clientFactory = clientFactory;
        this.handler = new Handler(looper);
        // Registered in the constructor, so the manager gets connectivity broadcasts from the
        // moment it exists, delivered on the holder's handler thread.
        handlerHolder.registerReceiver(new ConnectivityReceiver(context, this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Keeps an app's session and connects the client of its channel, made by the ClientFactory
     * unless one is kept; answers that client.
     */
    public IWsChannelClient addSession(int appId, ChannelHolder session) {
        // A later session for the same appId replaces the earlier one.
        connectionKeeper.sessions.put(appId, session);
        // Clients are keyed by channel id, so two apps on one channel share a client. createClient
        // runs only when the channel has none.
        IWsChannelClient client = connectionKeeper.wsClients.computeIfAbsent(session.getChannelId(), clientFactory::createClient);
        // Connect is posted even when the client was already kept and connecting.
        connect(client);
        return client;
    }

    public void connect(IWsChannelClient client) {
        clients.add(client);
        // Only queued here: connect returns at once, and the client connects later on the looper's
        // thread.
        handler.post(client::connect);
    }

    public void handleMsg(Message msg) {
        // Every other message is ignored. arg1 is only logged.
        if (msg.what != MSG_NETWORK_CHANGED) {
            return;
        }
        Logger.d("WsChannelSdk", "network changed, net type = " + msg.arg1 + ", reconnecting " + clients.size() + " clients");
        // Each kept client gets its own post. For example, three clients queue three connect
        // calls, run in set order on the looper.
        for (IWsChannelClient client : clients) {
            handler.post(client::connect);
        }
    }
}
