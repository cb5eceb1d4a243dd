/*
 * A per-channel subset of SendCallback's events. The id comes from getChannelId, so
 * onConnectionStateChanged takes only the state.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * Gets the callbacks of one channel id from ChannelCallbackDispatcher.
 */
public interface ChannelHandler extends ChannelHolder {
    void onMessageReceived(WsChannelMsg msg);

    void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject customParams);

    void onConnectionStateChanged(ConnectionState connectionState);

    void onMessageSent(WsChannelMsg msg, boolean result);
}
