/*
 * Builds WsChannelManager and its neighbours by hand on the main looper, wired as the provider
 * wires them, to check the rules under the channel. These cover when network changes lead to a
 * reconnect, how connection states are kept per channel and broadcast, and how payloads fan out to
 * sessions. They also cover how a CloudGameConnection moves between states and how channel
 * managers are shared. seen is the common journal: the fake client, states, monitor and listener
 * all append to it. Work posted to the main looper runs only when a test idles it, so most steps
 * are followed by idle or settle.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.channel.WsChannelClient;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The rules under the channel manager: network changes, channel events and payloads, and a cloud-game connection's states. */
@RunWith(RobolectricTestRunner.class)
public class WsChannelManagerRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * connect() only records "connect", so each entry counts one connect the manager asked for.
     */
    private final IWsChannelClient client = () -> seen.add("connect");

    /** A manager as WsChannelManagerProvider builds it, on the main looper. */
    private WsChannelManager manager(ConnectionKeeper keeper) {
        Looper looper = Looper.getMainLooper();
        ClientFactory factory = new ClientFactory(app, keeper);
        WsChannelManager manager = new WsChannelManager(app, looper, new WsContextHelper(app), keeper, factory,
                new WsHandlerHolder(app, new WeakHandler(looper, msg -> { })));
        // The factory and manager refer to each other, so the manager is set on the factory once
        // both exist and before any session is added.
        factory.setChannelManager(manager);
        return manager;
    }

    /** Lets the receiver's background work finish, then runs what it posted. */
    private static void settle() throws InterruptedException {
        // The receiver works off the main thread; the sleep gives it time to post, and idling then
        // runs what it posted, so a change that did nothing leaves seen as it was.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Intent> broadcasts(String action) {
        // Robolectric records every sent broadcast; this keeps the ones with the given action, in
        // send order.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void networkChangesReachTheManagerOnlyAfterTheFirstChangeAndWhileConnected() throws Exception {
        WsChannelManager manager = manager(new ConnectionKeeper());
        manager.connect(client);
        ConnectivityReceiver receiver = new ConnectivityReceiver(app, manager);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The screen-on intent is not a connectivity change, and the first connectivity change
        // does not reach the manager, so seen holds only the initial connect.
        receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        receiver.onReceive(app, change);
        settle();
        assertEquals(List.of("connect"), seen);

        // A second change, with a network present, reaches the manager and it connects again.
        receiver.onReceive(app, change);
        await(() -> seen.size() == 2);

        // With no active network the state is NONE and the type -1, and a change then leaves seen
        // at two entries.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils.NetState.NONE, NetworkUtils.getNetState(app));
        assertEquals(-1, NetworkUtils.getNetType(app));
        receiver.onReceive(app, change);
        settle();
        assertEquals(2, seen.size());
    }

    @Test
    public void statesAreKeptByChannelBroadcastAndReconnectTheClientOnlyWhileOnline() {
        ConnectionKeeper keeper = new ConnectionKeeper();
        WsChannelManager manager = manager(keeper);
        // Each session's lambda gives its channel id, 4 and 9 here; the keeper holds one
        // ConnectionState per channel.
        WsChannelClient client = (WsChannelClient) manager.addSession(1, () -> 4);
        manager.addSession(2, () -> 9);
        shadowOf(Looper.getMainLooper()).idle();
        client.close();
        shadowOf(Looper.getMainLooper()).idle();
        // After the close, channel 4's kept state is 3, the same value its broadcasts show below.
        assertEquals(3, keeper.connectionStates.get(4).connectionState);

        // Giving the active network the internet capability makes the manager see itself as
        // online, which lets a close be followed by a reconnect.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        client.connect();
        client.close();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> states = broadcasts("com.bytedance.article.wschannel.receive.connection").stream()
                .map(i -> (ConnectionState) i.getParcelableExtra("connection")).filter(c -> c.channelId == 4)
                .map(c -> c.connectionState).collect(Collectors.toList());
        // Channel 4's broadcast states in order: the first connect gives 4, the offline close 3,
        // the explicit connect 4, its close 3, and the reconnect while online 4 again.
        assertEquals(List.of(4, 3, 4, 3, 4), states);

        // A pong sends a sync broadcast with every kept state, one each for channels 4 and 9.
        client.pong();
        ArrayList<ConnectionState> synced = broadcasts("com.bytedance.article.wschannel.syncconnectstate").get(0)
                .getParcelableArrayListExtra("connection");
        assertEquals(2, synced.size());
    }

    @Test
    public void aPayloadGoesOncePerSessionOfItsChannelAndBadFramesAreDropped() {
        WsChannelManager manager = manager(new ConnectionKeeper());
        // Two sessions share channel 3 and one uses channel 5; one valid frame on a channel-3
        // client gives one payload broadcast per channel-3 session, so two, and none for channel
        // 5.
        WsChannelClient client = (WsChannelClient) manager.addSession(1, () -> 3);
        manager.addSession(2, () -> 3);
        manager.addSession(3, () -> 5);
        client.push(new ProtoFrameCodec().encode(WsChannelMsg.Builder.create(0)
                .setPayload("hi".getBytes(StandardCharsets.UTF_8)).build()));
        // A frame the codec cannot decode and a null frame are both dropped, with no broadcast and
        // no exception.
        client.push(new byte[]{(byte) 0xff, 1});
        client.push(null);
        assertEquals(2, broadcasts("com.bytedance.article.wschannel.receive.payload").size());
    }

    /** A state that writes each call into seen, prefixed with its name. */
    private CloudGameState state(String name, ConnectionStatus status) {
        // Records every call, so the journal shows the order in which the connection notifies its
        // states.
        return new CloudGameState() {
            public void activate() { seen.add(name + ":activate"); }
            public ConnectionStatus getStatus() { return status; }
            public void onOpen() { seen.add(name + ":open"); }
            public void onResponse(Response response) { seen.add(name + ":response " + response.code()); }
            public void onFailure() { seen.add(name + ":failure"); }
            public void onClose() { seen.add(name + ":close"); }
            public void onStateChanged(AppState newState) { seen.add(name + ":" + newState); }
        };
    }

    @Test
    public void aConnectionIsActiveWhileItsSocketIsOpenAndIdleOnceTheFarEndCloses() throws Exception {
        // The monitor is process-wide, so the finally block clears it to keep it out of other
        // tests.
        ConnectionMonitor.getInstance().setHeartBeatMonitor(new HeartBeatMonitor() {
            public void onError(Throwable throwable) { seen.add("monitor error"); }
            public void onStart() { seen.add("monitor start"); }
            public void onStop() { seen.add("monitor stop"); }
        });
        ReactListener listener = new ReactListener() {
            public void onPingSent() { seen.add("ping"); }
            public void onPongReceived() { seen.add("pong"); }
        };
        try (OpenPlatformServer server = OpenPlatformServer.start()) {
            ConnectionMeta meta = new ConnectionMeta(server.url());
            CloudGameConnection connection = new CloudGameConnection(meta);
            assertEquals(ConnectionStatus.IDLE, connection.getCurrentState());
            // Attaching connects to the stub server: monitor start, one ping and its pong, then
            // monitor stop arrive in that order, after which the connection is ACTIVE.
            connection.attach(listener, new Handler(Looper.getMainLooper()));
            await(() -> seen.contains("monitor stop"));
            assertEquals(List.of("monitor start", "ping", "pong", "monitor stop"), seen);
            assertEquals(ConnectionStatus.ACTIVE, connection.getCurrentState());

            // After the server closes with code 1000, the connection falls back to IDLE and keeps
            // ACTIVE as its previous state.
            server.closeConnections(1000, "bye");
            await(() -> connection.getCurrentState() == ConnectionStatus.IDLE);
            assertEquals(ConnectionStatus.ACTIVE, meta.previousState);
        } finally {
            ConnectionMonitor.getInstance().setHeartBeatMonitor(null);
        }
    }

    @Test
    public void aNewStateHearsTheLatestAppStateAndOnlyNonIdleStatusesBecomePrevious() {
        ConnectionMeta meta = new ConnectionMeta("ws://127.0.0.1:1/ws");
        CloudGameConnection connection = new CloudGameConnection(meta);
        assertEquals(ConnectionStatus.IDLE, connection.getCurrentState());
        // Each new state first hears the current app state, STATE_BACKGROUND at first, then
        // activate; updateAppState reaches the current state. Replacing ACTIVE a keeps ACTIVE as
        // previous, and replacing IDLE b does not overwrite it.
        connection.setState(state("a", ConnectionStatus.ACTIVE));
        connection.updateAppState(AppState.STATE_FOREGROUND);
        connection.setState(state("b", ConnectionStatus.IDLE));
        connection.setState(state("c", ConnectionStatus.STABLE));
        assertEquals(ConnectionStatus.ACTIVE, meta.previousState);
        assertEquals(ConnectionStatus.STABLE, connection.getCurrentState());
        assertEquals(List.of("a:STATE_BACKGROUND", "a:activate", "a:STATE_FOREGROUND", "b:STATE_FOREGROUND", "b:activate",
                "c:STATE_FOREGROUND", "c:activate"), seen);
    }

    @Test
    public void channelManagersAreOnePerProcessAndKeepTheirConnectionConnected() {
        // getInstance gives one manager per process whatever context wraps the app, and its
        // message dispatcher points back at it.
        ChannelManager manager = ChannelManagerFactory.getInstance(app);
        assertSame(manager, ChannelManagerFactory.getInstance(new ContextWrapper(app)));
        assertSame(manager, manager.messageDispatcher.channelManager);

        List<WsConnection.Listener> listeners = new ArrayList<>();
        WsConnection down = new WsConnection() {
            public void connect() { seen.add("connect"); }
            public boolean isConnected() { return false; }
            public void addListener(Listener listener) { listeners.add(listener); }
        };
        // The constructor registers a listener on the given connection, which the test then calls
        // by hand.
        new ChannelManager(app, Looper.getMainLooper(), null, new ClientConfig(), null, down);
        // Whether the connection reports up or down, the manager asks it to connect once the
        // looper runs, while isConnected keeps answering false.
        listeners.get(0).onConnectionChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect"), seen);
        listeners.get(0).onConnectionChanged(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("connect", "connect"), seen);
    }
}
