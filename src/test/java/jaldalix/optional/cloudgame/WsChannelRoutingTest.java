/*
 * Registers two recording handlers with ChannelRegistry, then drives a ChannelCallbackDispatcher
 * and checks that each callback reaches only the handler whose channel id it carries. The second
 * test reads a connection state record from JSON, passes it through a Parcel and back, and checks
 * the defaults that an empty JSON object gives.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Channel callbacks routed by channel id, and the connection state record's JSON and Parcel forms. */
@RunWith(RobolectricTestRunner.class)
public class WsChannelRoutingTest {

    /**
     * Each callback is tagged with the handler's own channel id and its kind, as in 3:msg:7, so
     * one shared list shows both which handler ran and the order of the calls.
     */
    static ChannelHandler handler(int channelId, List<String> seen) {
        return new ChannelHandler() {
            @Override public int getChannelId() { return channelId; }
            @Override public void onMessageReceived(WsChannelMsg msg) { seen.add(channelId + ":msg:" + msg.getSeqId()); }
            @Override public void onReceiveConnectEvent(ConnectEvent e, JSONObject p) { seen.add(channelId + ":event:" + e.connectionState); }
            @Override public void onConnectionStateChanged(ConnectionState s) { seen.add(channelId + ":state:" + s); }
            @Override public void onMessageSent(WsChannelMsg msg, boolean result) { seen.add(channelId + ":sent:" + result); }
        };
    }

    @Test
    public void callbacksReachOnlyTheHandlerOfTheirChannelId() {
        List<String> seen = new ArrayList<>();
        ChannelRegistry.registerHandler(handler(3, seen));
        ChannelRegistry.registerHandler(handler(5, seen));
        ChannelCallbackDispatcher dispatcher = new ChannelCallbackDispatcher();

        dispatcher.onMessageReceived(WsChannelMsg.Builder.create(3).setSeqId(7).build());
        dispatcher.onMessageSent(WsChannelMsg.Builder.create(5).build(), true);
        dispatcher.onReceiveConnectEvent(new ConnectEvent(ConnectionState.CONNECTED, null, 5), new JSONObject());
        dispatcher.onConnectionStateChanged(3, ConnectionState.CONNECT_CLOSED);
        // Channel 9 has no handler, and the null message, the null event and onPayloadSent, which
        // carries no channel id, are expected to reach no handler, because the assertion lists
        // only the four calls above.
        dispatcher.onMessageReceived(WsChannelMsg.Builder.create(9).build());
        dispatcher.onConnectionStateChanged(9, ConnectionState.CONNECTING);
        dispatcher.onMessageReceived(null);
        dispatcher.onReceiveConnectEvent(null, null);
        dispatcher.onPayloadSent("md5", true);

        assertEquals(List.of("3:msg:7", "5:sent:true", "5:event:CONNECTED", "3:state:CONNECT_CLOSED"), seen);
    }

    @Test
    public void socketStateSurvivesJsonAndParcelAndMissingKeysTakeDefaults() throws Exception {
        // The record type is named in full because the imported ConnectionState is the channel
        // SDK's enum with the same simple name.
        var state = jaldalix.optional.cloudgame.ConnectionState.fromJson(new JSONObject("{\"channel_id\":4,\"type\":1,\"state\":4,\"url\":\"ws://127.0.0.1:1/ws\",\"channel_type\":2,\"error\":\"closed\",\"error_code\":1001}"));
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the first byte written, and the parcel
        // is recycled only after that read.
        parcel.setDataPosition(0);
        var back = jaldalix.optional.cloudgame.ConnectionState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(state.toString(), back.toString());
        assertEquals(4, back.getChannelId());
        assertEquals("ws://127.0.0.1:1/ws", back.connectionUrl);
        assertEquals(1001, back.errorCode);

        // fromJson is expected not to throw when keys are missing; each field takes the default
        // that the next lines assert.
        var empty = jaldalix.optional.cloudgame.ConnectionState.fromJson(new JSONObject());
        assertEquals(Integer.MIN_VALUE, empty.channelId);
        assertEquals(-1, empty.connectionState);
        assertEquals("", empty.connectionUrl);
        assertEquals(0, empty.channelType);
    }
}
