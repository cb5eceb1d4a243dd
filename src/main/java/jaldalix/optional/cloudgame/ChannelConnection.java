/*
 * Declares only SendCallback, the full set of channel events: sent payloads and messages, received
 * messages, connect events and state changes.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * A connection of the websocket channel, as seen by those it reports to.
 */
public interface ChannelConnection {
    interface SendCallback {
        void onPayloadSent(String payloadMd5, boolean sendResult);

        void onMessageReceived(WsChannelMsg wsChannelMsg);

        void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject customParams);

        /**
         * Carries the channel id, which ChannelHandler's version drops because each handler has
         * its own id.
         */
        void onConnectionStateChanged(int channelId, ConnectionState connectionState);

        void onMessageSent(WsChannelMsg msg, boolean result);
    }
}
