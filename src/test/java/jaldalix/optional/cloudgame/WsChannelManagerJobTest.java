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

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.server.WsChannelService;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The process's channel manager: connects its clients, reconnects them on a network change, fans payloads out to apps. */
@RunWith(RobolectricTestRunner.class)
public class WsChannelManagerJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void managerConnectsReconnectsOnNetworkChangeAndBroadcastsPayloadsOfSessions() throws Exception {
        List<String> connects = new CopyOnWriteArrayList<>();
        IWsChannelClient client = () -> connects.add(Thread.currentThread().getName());
        WsChannelManager manager = WsChannelManagerProvider.getInstance(app);
        assertSame(manager, WsChannelManagerProvider.getInstance(new ContextWrapper(app)));

        manager.connect(client);
        await(() -> connects.size() == 1);
        assertEquals("wschannel", connects.get(0));

        // from Robolectric's mobile network to wifi
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> connects.size() == 2);

        manager.connectionKeeper.sessions.put(1, () -> 3);
        byte[] frame = new ProtoFrameCodec().encode(WsChannelMsg.Builder.create(0).setSeqId(7)
                .setPayload("hi".getBytes(StandardCharsets.UTF_8)).build());
        manager.clientFactory.callback.onBinaryMessage(9, frame);
        manager.clientFactory.callback.onBinaryMessage(3, frame);
        List<Intent> payloads = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.bytedance.article.wschannel.receive.payload".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, payloads.size());
        WsChannelMsg msg = (WsChannelMsg) payloads.get(0).getSerializableExtra("payload");
        assertEquals(3, msg.getChannelId());
        assertEquals(7, msg.getSeqId());
        assertEquals("hi", new String(msg.getPayload(), StandardCharsets.UTF_8));
        assertEquals(new ComponentName(app, WsChannelService.class).flattenToString(), msg.getReplayToComponentName());
    }
}
