/*
 * Holds three package-visible maps that share the Integer key. The package-private constructor
 * means only classes in this package can create one.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the channel manager keeps of its apps: their sessions and clients, and the last connection
 * state of each channel id.
 */
public final class ConnectionKeeper {

    /**
     * All three maps are concurrent, so none of them accepts a null key or value.
     */
    Map<Integer, ChannelHolder> sessions = new ConcurrentHashMap<>();

    /**
     * The fields are not final, so code in this package may swap in a whole new map.
     */
    Map<Integer, IWsChannelClient> wsClients = new ConcurrentHashMap<>();

    Map<Integer, ConnectionState> connectionStates = new ConcurrentHashMap<>();

    ConnectionKeeper() {}
}
