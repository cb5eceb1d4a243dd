/*
 * Runs WsChannelManager with no proxy, so it opens its own socket to a local OpenPlatformServer,
 * and checks frames both ways plus reconnecting. setUp points the static wsChannelUrl at the
 * server, registers a listener that records every state, connects and waits for CONNECTED;
 * tearDown undoes each step. The manager is a process-wide singleton, so URL, listener and proxy
 * must be restored or they leak into later tests. Work posted to the main looper runs only when a
 * test idles it, which is why await and awaitWithClock drive the looper while they poll.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The open-platform link of a game's own start: WsChannelManager over DefaultWsChannel and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DefaultWsChannelTest {
    private final WsChannelManager manager = WsChannelManager.inst();
    /**
     * Every state the manager reports, in arrival order; lastState reads the newest and answers
     * null before the first.
     */
    private final List<ConnectionState> states = new CopyOnWriteArrayList<>();
    private OpenPlatformServer server;
    private String oldUrl;

    /**
     * Wants test_echo, which the server answers with an ack, and cloud_pay_notify, which the
     * server pushes. This override records states here instead of in the inherited got list, so
     * got holds only cmds and acks.
     */
    private final WsChannelManagerTest.Listener listener = new WsChannelManagerTest.Listener(
            Collections.singletonList(WsChannelRouter.Open.name), "test_echo", "cloud_pay_notify") {
        @Override
        public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
            states.add(state);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = OpenPlatformServer.start();
        oldUrl = WsChannelManager.wsChannelUrl;
        WsChannelManager.wsChannelUrl = server.url();
        // Clears any proxy left on the singleton, so the connection goes over the manager's own
        // socket.
        manager.setWsChannelProxy(null);
        manager.registerWsChannelListener(listener);
        manager.initCloud(RuntimeEnvironment.getApplication(), "dev1", "iid1");
        manager.connect();
        await(() -> lastState() == ConnectionState.CONNECTED);
    }

    @After
    public void tearDown() throws Exception {
        manager.release();
        manager.unregisterWsChannelListener(listener);
        manager.setWsChannelProxy(null);
        WsChannelManager.wsChannelUrl = oldUrl;
        server.close();
        // Runs callbacks that the release and close posted, so they do not land in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectionState lastState() {
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    /**
     * Polls up to 1000 times, 10 ms apart, about ten seconds, idling the main looper each round so
     * posted callbacks run; the final assert fails the test if done never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the fake clock run until done, for the retries' delays. */
    static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Each round moves the paused clock 500 ms so delayed retries on the main looper come
            // due; 1000 rounds cover 500 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void cmdsAndAcksGoBothWaysAsFrames() throws Exception {
        // The upgrade request carries the device and install ids given to initCloud as query
        // parameters.
        assertEquals(Collections.singletonList("/ws?device_id=dev1&install_id=iid1"), server.upgrades);
        assertEquals(Arrays.asList(ConnectionState.CONNECTING, ConnectionState.CONNECTED), states);

        // an instruction no scene of the SDK listens to, since a scene may change an ack it takes
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, "test_echo").putComm("token", "t1");
        // 0 means the frame went out on the open link; WsChannelManagerTest shows -1 when nothing
        // is connected.
        assertEquals(0, manager.sendMsg(WsChannelRouter.Open, cmd));
        JSONObject sent = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals(cmd.toJson(), sent.toString());
        await(() -> !listener.got.isEmpty());
        Ack ack = (Ack) listener.got.get(0);
        assertEquals(cmd.getSeq(), ack.getSeq());
        assertEquals("test_echo", ack.getReq().getInst());
        assertEquals(0, ack.getExtraInt("code", -1));

        // push returns the seq of the cmd it sent; the listener takes it because cloud_pay_notify
        // is in its list, and since it does not reply by itself the manager acks with code 0,
        // echoing the seq under req.
        String seq = server.push("cloud_pay_notify", Collections.singletonMap("order_id", "o-1"));
        await(() -> listener.got.size() == 2);
        WsChannelCmd pushed = (WsChannelCmd) listener.got.get(1);
        assertEquals(seq, pushed.getSeq());
        assertEquals("o-1", pushed.getExtraString("order_id"));
        JSONObject autoAck = server.received.poll(10, TimeUnit.SECONDS);
        assertEquals(seq, autoAck.getJSONObject("req").getString("seq"));
        assertEquals(0, autoAck.getJSONObject("extra").getInt("code"));
    }

    @Test
    public void aDroppedLinkIsRetriedFourTimesThenGivenUp() throws Exception {
        // A close from the server counts as a dropped link, so the manager tries again after a
        // delay that awaitWithClock lets pass.
        server.closeConnections(1001, "going away");
        awaitWithClock(() -> server.upgrades.size() == 2 && lastState() == ConnectionState.CONNECTED);
        assertEquals(Arrays.asList(ConnectionState.CONNECTING, ConnectionState.CONNECTED, ConnectionState.CONNECT_CLOSED,
                ConnectionState.CONNECTING, ConnectionState.CONNECTED), states);

        // The open socket restored the budget: four more tries, then none.
        server.acceptUpgrades = false;
        states.clear();
        server.closeConnections(1001, "going away");
        // With upgrades refused, six upgrades in all means the two earlier connections plus four
        // failed tries.
        awaitWithClock(() -> server.upgrades.size() == 6);
        await(() -> states.size() == 9);
        // 200 s more of looper time with no seventh upgrade shows no fifth try is scheduled; the
        // sleep gives the socket's own threads time to act before the counts are checked.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        Thread.sleep(200);
        assertEquals(6, server.upgrades.size());
        assertFalse(manager.isConnected());
        assertEquals(9, states.size());
        assertEquals(ConnectionState.CONNECT_CLOSED, states.get(0));
        assertEquals(ConnectionState.CONNECT_FAILED, lastState());
    }
}
