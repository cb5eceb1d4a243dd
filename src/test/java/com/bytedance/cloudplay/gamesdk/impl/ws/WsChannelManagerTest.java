/*
 * Tests WsChannelManager over a host proxy instead of its own socket. FakeProxy records the
 * connect info and each frame sent, and its push feeds frames to the manager as if from the
 * server. Two listeners, one on the Open event and one on Health, record what reaches them. setUp
 * registers both on the singleton and sets wsChannelUrl; connect installs the proxy, passes the
 * ids and connects, in that order; tearDown unregisters both and clears the proxy so the singleton
 * starts clean.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.GameSDKConnectInfo;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.MsgSendListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.OnMessageReceiveListener;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.WsProxyChannelMsg;
import com.bytedance.common.wschannel.event.ConnectionState;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WsChannelManagerTest {

    /** The host's side of the link: records what is connected and sent, and plays the server. */
    public static class FakeProxy implements IWsChannelProxy {
        public boolean connected;
        /**
         * Filled by connect with what the manager hands over; tests read the ids, the URL list and
         * the channel id from it.
         */
        GameSDKConnectInfo info;
        /**
         * The manager's receiver, kept so push and the tests can deliver frames and connect events
         * back to it.
         */
        public OnMessageReceiveListener receiver;
        public final List<WsProxyChannelMsg> sent = new ArrayList<>();

        @Override
        public void connect(Context context, GameSDKConnectInfo connectInfo, OnMessageReceiveListener listener) {
            info = connectInfo;
            receiver = listener;
            connected = true;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public void sendMsg(WsProxyChannelMsg msg) {
            sent.add(msg);
        }

        @Override
        public void setMsgSendListener(MsgSendListener listener) {
        }

        @Override
        public void release() {
            // Only clears connected; receiver and sent stay readable after release.
            connected = false;
        }

        /**
         * Builds an incoming frame whose method tells the manager cmd from ack, with the json as
         * UTF-8 payload, and calls the receiver directly; tests assert right after push, so
         * listeners have already been reached when it returns.
         */
        public void push(int method, String json) {
            receiver.onReceiveMsg(WsProxyChannelMsg.Builder.create(1).setService(1).setMethod(method)
                    .setPayload(json.getBytes(StandardCharsets.UTF_8)).build());
        }

        /**
         * Decodes the i-th sent frame's payload back to its JSON text.
         */
        public String payload(int i) {
            return new String(sent.get(i).payload, StandardCharsets.UTF_8);
        }
    }

    /**
     * Records each cmd, ack and state change in got, in arrival order; events and insts decide
     * what it is offered, and replyBySelf, once set, tells the manager not to ack cmds for it.
     * DefaultWsChannelTest extends it.
     */
    static class Listener implements WsChannelListener {
        final List<String> events;
        final List<String> insts;
        boolean replyBySelf;
        final List<Object> got = new ArrayList<>();

        Listener(List<String> events, String... insts) {
            this.events = events;
            this.insts = Arrays.asList(insts);
        }

        @Override
        public List<String> listenEvents() {
            return events;
        }

        @Override
        public boolean wantReceiveInst(String inst) {
            return insts.contains(inst);
        }

        @Override
        public boolean replyAckBySelf(WsChannelCmd cmd) {
            return replyBySelf;
        }

        @Override
        public void onMessageReceiveCmd(WsChannelCmd cmd) {
            got.add(cmd);
        }

        @Override
        public void onMessageReceiveAck(Ack ack) {
            got.add(ack);
        }

        @Override
        public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
            // One string carries all three arguments, so a single assert checks state, code and
            // old state.
            got.add(state + "/" + code + "/" + oldState);
        }
    }

    private final WsChannelManager manager = WsChannelManager.inst();
    private final FakeProxy proxy = new FakeProxy();
    /**
     * Both listeners want cloud_follow but on different events, so the ack test shows that an Open
     * ack reaches only the Open listener.
     */
    private final Listener open = new Listener(Collections.singletonList(WsChannelRouter.Open.name), "cloud_follow", "cloud_follow_result");
    private final Listener health = new Listener(Collections.singletonList(WsChannelRouter.Health.name), "cloud_follow", "force_offline");

    @Before
    public void setUp() {
        manager.registerWsChannelListener(open);
        manager.registerWsChannelListener(health);
        // Nothing listens at this address; with a proxy in place it is only passed through, as
        // proxy.info.wsChannelUrl shows.
        WsChannelManager.wsChannelUrl = "ws://127.0.0.1:1/ws";
    }

    @After
    public void tearDown() {
        manager.unregisterWsChannelListener(open);
        manager.unregisterWsChannelListener(health);
        manager.setWsChannelProxy(null);
    }

    private void connect() {
        manager.setWsChannelProxy(proxy);
        manager.initCloud(RuntimeEnvironment.getApplication(), "dev1", "iid1");
        manager.connect();
    }

    @Test
    public void sendMsgFramesTheCmdOnlyWhenConnected() throws Exception {
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Health.name, "force_offline_result");
        // -1 while nothing is connected: first with no proxy, then with a proxy set but not yet
        // connected.
        assertEquals(-1, manager.sendMsg(WsChannelRouter.Health, cmd));
        manager.setWsChannelProxy(proxy);
        assertEquals(-1, manager.sendMsg(WsChannelRouter.Health, cmd));

        connect();
        assertEquals("dev1", proxy.info.deviceId);
        assertEquals("iid1", proxy.info.installId);
        assertEquals(Collections.singletonList("ws://127.0.0.1:1/ws"), proxy.info.wsChannelUrl);
        assertEquals(0, manager.sendMsg(WsChannelRouter.Health, cmd));
        // The frame carries the connect info's channel id, the router's service, METHOD_CMD, the
        // cmd's seq parsed as a long, and the cmd's JSON.
        WsProxyChannelMsg msg = proxy.sent.get(0);
        assertEquals(proxy.info.wsChannelId, msg.channelId);
        assertEquals(WsChannelRouter.Health.service, msg.service);
        assertEquals(WsChannelManager.METHOD_CMD, msg.method);
        assertEquals(Long.parseLong(cmd.getSeq()), msg.seqId);
        assertEquals(cmd.toJson(), proxy.payload(0));

        // release disconnects the proxy, so sends answer -1 again.
        manager.release();
        assertEquals(-1, manager.sendMsg(WsChannelRouter.Health, cmd));
    }

    @Test
    public void incomingCmdReachesItsListenerAndIsAckedUnlessItRepliesItself() {
        connect();
        WsChannelCmd pushed = WsChannelCmd.create(WsChannelRouter.Open.name, "cloud_follow_result")
                .putExtra("is_followed", true);
        // An Open cmd for cloud_follow_result goes only to the Open listener, and the manager then
        // sends an ack with the same seq and code 0.
        proxy.push(WsChannelManager.METHOD_CMD, pushed.toJson());
        assertEquals(1, open.got.size());
        assertTrue(((WsChannelCmd) open.got.get(0)).getExtraBoolean("is_followed"));
        assertTrue(health.got.isEmpty());
        assertEquals(WsChannelManager.METHOD_ACK, proxy.sent.get(0).method);
        Ack ack = Ack.fromJson(proxy.payload(0));
        assertEquals(pushed.getSeq(), ack.getSeq());
        assertEquals(0, ack.getExtraInt("code", -1));

        // force_offline is wanted only by the Health listener, so an Open cmd for it reaches
        // nobody, yet a second frame is sent: the manager acks a cmd no listener took.
        proxy.push(WsChannelManager.METHOD_CMD, WsChannelCmd.create(WsChannelRouter.Open.name, "force_offline").toJson());
        assertEquals(1, open.got.size());
        assertTrue(health.got.isEmpty());
        assertEquals(2, proxy.sent.size());

        // With replyBySelf the listener still gets the cmd, but no ack goes out: sent stays at 2.
        open.replyBySelf = true;
        proxy.push(WsChannelManager.METHOD_CMD, pushed.toJson());
        assertEquals(2, open.got.size());
        assertEquals(2, proxy.sent.size());
    }

    @Test
    public void incomingAckReachesTheListenerOfItsRequestAndStatesReachAll() throws Exception {
        connect();
        WsChannelCmd req = WsChannelCmd.create(WsChannelRouter.Open.name, "cloud_follow");
        // An incoming ack is routed by its req's event and inst, here only to the Open listener,
        // and nothing is sent back.
        proxy.push(WsChannelManager.METHOD_ACK, "{\"req\":" + req.toJson() + ",\"extra\":{\"code\":3}}");
        assertEquals(1, open.got.size());
        Ack ack = (Ack) open.got.get(0);
        assertEquals(req.getSeq(), ack.getSeq());
        assertEquals(3, ack.getExtraInt("code", -1));
        assertTrue(health.got.isEmpty());
        assertTrue(proxy.sent.isEmpty());

        // Connect events reach every listener whatever its event; they arrive as the proxy API's
        // ConnectionState and reach listeners as the wschannel one.
        proxy.receiver.onReceiveConnectEvent(com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState.CONNECTED, null);
        proxy.receiver.onReceiveConnectEvent(com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState.CONNECT_FAILED,
                new JSONObject().put("error_code", 404));
        assertEquals("CONNECT_FAILED/404/CONNECTED", open.got.get(2));
        assertEquals(health.got, open.got.subList(1, 3));
        assertTrue(((String) health.got.get(0)).startsWith("CONNECTED/0/"));
    }
}
