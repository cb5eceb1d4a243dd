// Stand-in for the websocket channel SDK's client of one channel id, whose far end is its caller:
// connect reports the connection state to the callback (as the JSON ConnectionState.fromJson
// reads), push hands a frame from the far end to onBinaryMessage, pong a pong to onPong, and close
// plays the far end closing. A state is reported only when it changes: the callback connects the
// client again after every event while online.
package com.bytedance.common.wschannel.channel;

import com.bytedance.common.wschannel.event.ConnectionState;

import jaldalix.optional.cloudgame.WsChannelCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WsChannelClient implements IWsChannelClient {
    private final int channelId;
    private final WsChannelCallback callback;
    private ConnectionState state;

    public WsChannelClient(int channelId, WsChannelCallback callback) {
        this.channelId = channelId;
        this.callback = callback;
    }

    @Override
    public void connect() {
        report(ConnectionState.CONNECTED);
    }

    /** A frame from the far end. */
    public void push(byte[] frame) {
        callback.onBinaryMessage(channelId, frame);
    }

    public void pong() {
        callback.onPong();
    }

    /** The far end closes the link. */
    public void close() {
        report(ConnectionState.CONNECT_CLOSED);
    }

    private synchronized void report(ConnectionState newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        try {
            callback.onEvent(this, channelId, new JSONObject().put("channel_id", channelId).put("state", newState.ordinal()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
