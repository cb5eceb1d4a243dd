// Stand-in for the websocket channel SDK's library on an app's side: a receiver for the payload
// and connection intents that the channel's service broadcasts, handing each to the app's
// ChannelConnection.SendCallback; a connection state goes as the event state of its ordinal.
package com.bytedance.common.wschannel.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bytedance.common.wschannel.event.ConnectionState;

import jaldalix.optional.cloudgame.ChannelConnection;
import jaldalix.optional.cloudgame.WsChannelMsg;

public class WsChannelReceiver extends BroadcastReceiver {
    private static final String PAYLOAD = "com.bytedance.article.wschannel.receive.payload";
    private static final String CONNECTION = "com.bytedance.article.wschannel.receive.connection";

    private final ChannelConnection.SendCallback callback;

    public WsChannelReceiver(ChannelConnection.SendCallback callback) {
        this.callback = callback;
    }

    /** Registers this receiver with the app's context for both intents. */
    public WsChannelReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(PAYLOAD);
        filter.addAction(CONNECTION);
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PAYLOAD.equals(intent.getAction())) {
            callback.onMessageReceived((WsChannelMsg) intent.getSerializableExtra("payload"));
        } else if (CONNECTION.equals(intent.getAction())) {
            jaldalix.optional.cloudgame.ConnectionState state = intent.getParcelableExtra("connection");
            ConnectionState[] states = ConnectionState.values();
            int ordinal = state.getConnectionState();
            callback.onConnectionStateChanged(state.getChannelId(),
                    ordinal >= 0 && ordinal < states.length ? states[ordinal] : ConnectionState.CONNECTION_UNKNOWN);
        }
    }
}
