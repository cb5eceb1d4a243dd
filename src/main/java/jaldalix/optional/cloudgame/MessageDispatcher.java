/*
 * Holds the Context and ClientConfig given at construction for package code to read directly;
 * channelManager stays null until setChannelManager runs, so reads of it must come after the
 * manager is linked.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * The dispatcher of a ChannelManager's messages, with the manager's ClientConfig; it is linked to
 * the manager once the manager is built.
 */
public class MessageDispatcher {
    final Context context;
    final ClientConfig clientConfig;
    ChannelManager channelManager;

    public MessageDispatcher(Context context, ClientConfig clientConfig) {
        this.context = context;
        this.clientConfig = clientConfig;
    }

    public void setChannelManager(ChannelManager channelManager) {
        this.channelManager = channelManager;
    }
}
