/*
 * The url is final; subclasses such as ConnectionMeta add mutable state.
 */
package jaldalix.optional.cloudgame;

/**
 * What a channel connects to: its websocket url.
 */
public class ChannelMeta {
    final String url;

    public ChannelMeta(String url) {
        this.url = url;
    }
}
