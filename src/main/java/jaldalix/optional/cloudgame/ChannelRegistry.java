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

    Map<Integer, ChannelRequest> requests = new ConcurrentHashMap<>();

    ChannelRegistry() {}
}
