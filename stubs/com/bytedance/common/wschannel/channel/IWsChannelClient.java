// Stand-in for the websocket channel SDK's client handle (wschannel): one app's client of the
// channel, which the channel manager connects.
package com.bytedance.common.wschannel.channel;

public interface IWsChannelClient {
    /** Opens the client's link to its channel, anew if one is open. */
    void connect();
}
