/*
 * Starts the channel service under Robolectric and uses the manager it builds to serve several
 * apps, each with its own session. A dispatcher, registered through WsChannelReceiver, turns the
 * service's broadcasts back into calls on the ChannelHandler registered for each app id. Sessions
 * report CONNECTED, pushed frames are broadcast and routed by app id, and a connectivity broadcast
 * drives the reconnect after the far end closes. seen is written from other threads, so it is a
 * copy-on-write list and every check waits with await.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bytedance.common.wschannel.channel.WsChannelClient;
import com.bytedance.common.wschannel.client.WsChannelReceiver;
import com.bytedance.common.wschannel.server.WsChannelService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The multi-app channel from the channel service's start: apps handed in, frames and states routed to their handlers. */
@RunWith(RobolectricTestRunner.class)
public class WsChannelManagerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachAppGetsOnlyItsOwnPayloadsAndStatesAndANetworkChangeReconnects() throws Exception {
        // The service's create() builds the manager, and the provider hands back that same
        // instance for any context of the app.
        WsChannelManager manager = Robolectric.buildService(WsChannelService.class).create().get().manager;
        assertSame(manager, WsChannelManagerProvider.getInstance(new ContextWrapper(app)));
        // Registering the receiver is what turns the service's broadcasts into handler calls in
        // this process.
        new WsChannelReceiver(new ChannelCallbackDispatcher()).register(app);
        List<String> seen = new CopyOnWriteArrayList<>();
        // From the asserted strings, each handler writes appId:state:STATE or appId:msg:seqId into
        // seen.
        ChannelHandler first = WsChannelRoutingTest.handler(21, seen);
        ChannelHandler second = WsChannelRoutingTest.handler(22, seen);
        ChannelRegistry.registerHandler(first);
        ChannelRegistry.registerHandler(second);
        WsChannelClient firstClient = (WsChannelClient) manager.addSession(1, first);
        WsChannelClient secondClient = (WsChannelClient) manager.addSession(2, second);
        // App id 29 has no registered handler, so its state and its frame with seq 9 reach nobody;
        // that is why only two CONNECTED states are awaited.
        WsChannelClient unknownClient = (WsChannelClient) manager.addSession(3, () -> 29);
        await(() -> seen.size() == 2);

        firstClient.push(new ProtoFrameCodec().encode(WsChannelMsg.Builder.create(0).setSeqId(7).build()));
        secondClient.push(new ProtoFrameCodec().encode(WsChannelMsg.Builder.create(0).setSeqId(8).build()));
        unknownClient.push(new ProtoFrameCodec().encode(WsChannelMsg.Builder.create(0).setSeqId(9).build()));
        await(() -> seen.size() == 4);
        // Draining the looper after the fourth entry lets any stray delivery for app 29 show up
        // before the set is compared.
        MessageChannelTest.idle();
        assertEquals(Set.of("21:state:CONNECTED", "22:state:CONNECTED", "21:msg:7", "22:msg:8"), Set.copyOf(seen));
        // The payload broadcast carries the decoded message, whose reply-to component names the
        // channel service.
        WsChannelMsg payload = (WsChannelMsg) shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.bytedance.article.wschannel.receive.payload".equals(i.getAction()))
                .findFirst().get().getSerializableExtra("payload");
        assertEquals(new ComponentName(app, WsChannelService.class).flattenToString(), payload.getReplayToComponentName());

        // the far end closes; from Robolectric's mobile network to wifi, the manager connects again
        seen.clear();
        // Closing the first client gives one CONNECT_CLOSED for app 21; switching the active
        // network to connected wifi and broadcasting the change makes the manager reconnect, so
        // CONNECTED follows.
        firstClient.close();
        await(() -> seen.size() == 1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> seen.size() == 2);
        assertEquals(List.of("21:state:CONNECT_CLOSED", "21:state:CONNECTED"), seen);
    }
}
