package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {

    /**
     * All three maps are concurrent, so none of them accepts a null key or value.
     */
    Map<Integer, ChannelHolder> sessions = new ConcurrentHashMap<>();

    Map<Integer, IWsChannelClient> wsClients = new ConcurrentHashMap<>();

    Map<Integer, SocketState> requests = new ConcurrentHashMap<>();

    /**
     * The handler of each channel id, for ChannelCallbackDispatcher.
     */
    private static final Map<Integer, ChannelHandler> handlers = new ConcurrentHashMap<>();

    ChannelRegistry() {}

    static void registerHandler(ChannelHandler handler) {
        handlers.put(handler.getChannelId(), handler);
    }

    static ChannelHandler findHandler(int channelId) {
        return handlers.get(channelId);
    }
}
