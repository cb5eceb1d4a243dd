package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Makes the callback the channel manager's clients report to, a WsChannelCallbackImpl over the
 * manager's ConnectionKeeper, and links it back to the manager.
 */
class ClientFactory {
    final WsChannelCallbackImpl callback;

    ClientFactory(Context context, ConnectionKeeper keeper) {
        callback = new WsChannelCallbackImpl(context, keeper);
    }

    void setChannelManager(WsChannelManager channelManager) {
        callback.setChannelManager(channelManager);
    }
}
