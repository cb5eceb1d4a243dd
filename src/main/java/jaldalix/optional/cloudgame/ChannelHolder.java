/*
 * ChannelHandler extends it, so each handler names the one channel id it serves.
 */
package jaldalix.optional.cloudgame;

/**
 * An app's session on the websocket channel, known by its channel id.
 */
public interface ChannelHolder {
    int getChannelId();
}
