// Stand-in for the websocket channel SDK's client handle (wschannel), which the channel code only
// passes around.
package com.bytedance.common.wschannel.channel;

public interface IWsChannelClient {
}
