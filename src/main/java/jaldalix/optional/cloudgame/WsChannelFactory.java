/*
 * Builds a WsChannel from the channel info and listener and calls connect on it before handing it
 * back, so every channel returned has already started connecting.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Makes the WsChannel of a ChannelInfo and starts connecting it.
 */
public class WsChannelFactory {
    public static WsChannel create(Context context, ChannelInfo channelInfo, WsChannelListener listener) {
        WsChannel channel = new WsChannel(context, channelInfo, listener);
        channel.connect();
        return channel;
    }
}
