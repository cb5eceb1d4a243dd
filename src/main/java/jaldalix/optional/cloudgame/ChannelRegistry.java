/*
 * Keeps one ChannelHandler per channel id in a static concurrent map. A later registration for the
 * same id replaces the earlier one, and findHandler returns null when no handler is registered for
 * that id.
 */
package jaldalix.optional.cloudgame;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {

    /**
     * The handler of each channel id, for ChannelCallbackDispatcher.
     */
    private static final Map<Integer, ChannelHandler> handlers = new ConcurrentHashMap<>();

    ChannelRegistry() {}

    public static void registerHandler(ChannelHandler handler) {
        handlers.put(handler.getChannelId(), handler);
    }

    static ChannelHandler findHandler(int channelId) {
        return handlers.get(channelId);
    }
}
