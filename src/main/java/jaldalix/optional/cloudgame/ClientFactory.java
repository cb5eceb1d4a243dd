/*
 * Every client it makes reports to the same WsChannelCallbackImpl, built once with the keeper.
 * setChannelManager updates that one shared callback rather than any client.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.channel.WsChannelClient;

/**
 * Makes the callback the channel manager's clients report to, a WsChannelCallbackImpl over the
 * manager's ConnectionKeeper, links it back to the manager, and makes each channel's client with it.
 */
class ClientFactory {
    final WsChannelCallbackImpl callback;

    ClientFactory(Context context, ConnectionKeeper keeper) {
        callback = new WsChannelCallbackImpl(context, keeper);
    }

    /**
     * Makes a new client on each call, even for a channel id seen before.
     */
    IWsChannelClient createClient(int channelId) {
        return new WsChannelClient(channelId, callback);
    }

    void setChannelManager(WsChannelManager channelManager) {
        callback.setChannelManager(channelManager);
    }
}
