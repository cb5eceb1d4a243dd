/*
 * Exercises three parts of the channel client under Robolectric. It round-trips a message through
 * the frame codec, drives the heartbeat's adaptive ping interval on the paused main looper's
 * clock, and steps the url provider through its retry order and backoff under RetryTimesPolicy.
 * The heartbeat test fakes the socket with a proxy that only counts calls, so every result is read
 * from those counters and from the strategy's current interval.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The websocket channel client's frame codec, heartbeat and retry rules. */
@RunWith(RobolectricTestRunner.class)
public class WsChannelRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void framesSurviveTheCodecAndMissingFieldsReadAsDefaults() throws Exception {
        ProtoFrameCodec codec = new ProtoFrameCodec();
        byte[] payload = "{\"inst\":\"x\"}".getBytes(StandardCharsets.UTF_8);
        WsChannelMsg msg = WsChannelMsg.Builder.create(7).setSeqId(42).setLogId(9).setService(2).setMethod(1)
                .addMsgHeader("k", "v").setPayloadType("json").setPayloadEncoding("none").setPayload(payload).build();
        // Channel id 7 is expected back as 0, so the codec's encoded form does not carry it; every
        // other field set above survives the round trip.
        WsChannelMsg back = codec.decode(codec.encode(msg));
        assertEquals(0, back.getChannelId());
        assertEquals(42, back.getSeqId());
        assertEquals(9, back.getLogId());
        assertEquals(2, back.getService());
        assertEquals(1, back.getMethod());
        assertEquals("k", back.getMsgHeaders().get(0).getKey());
        assertEquals("v", back.getMsgHeaders().get(0).getValue());
        assertEquals("json", back.getPayloadType());
        assertEquals("none", back.getPayloadEncoding());
        assertArrayEquals(payload, back.getPayload());

        // A message built with nothing set is expected to decode to empty strings, a zero-length
        // payload and an empty header list, never to nulls.
        WsChannelMsg empty = codec.decode(codec.encode(WsChannelMsg.Builder.create(1).build()));
        assertEquals("", empty.getPayloadType());
        assertEquals("", empty.getPayloadEncoding());
        assertEquals(0, empty.getPayload().length);
        assertTrue(empty.getMsgHeaders().isEmpty());
    }

    @Test
    public void pingIntervalGrowsOnMissedPongsAndShrinksOnPongsWithinBounds() {
        AtomicInteger pings = new AtomicInteger();
        AtomicInteger cancels = new AtomicInteger();
        // Counts sendPing calls in pings and every other socket call in cancels; the handler
        // returns null, which fits only methods that return void or an object.
        CloudWebSocket socket = (CloudWebSocket) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CloudWebSocket.class}, (proxy, method, args) -> {
                    (method.getName().equals("sendPing") ? pings : cancels).incrementAndGet();
                    return null;
                });
        // 1 s to 2.5 s, +1 s per missed pong, -0.4 s per pong, 2 misses allowed, 0.1 s timeout
        PingStrategy strategy = new PingStrategy(1000, 2500, 2, 3, 1000, 400, 100);
        HeartBeat heartBeat = new HeartBeat(strategy, new Handler(Looper.getMainLooper()));
        heartBeat.start(socket);
        heartBeat.handlePong();
        assertEquals(1000, strategy.getCurrentPingInterval());

        idleFor(1000);
        // The first ping went out at 1000 ms; this pong would take 400 off, but the interval stays
        // clamped at the 1000 ms floor.
        heartBeat.handlePong();
        assertEquals(1, pings.get());
        assertEquals(1000, strategy.getCurrentPingInterval());
        // Each wait is the interval plus the 100 ms timeout, so both the ping and its missed-pong
        // check run: a miss gives 1000 + 1000 = 2000.
        idleFor(1000 + 100);
        assertEquals(2000, strategy.getCurrentPingInterval());
        idleFor(2000);
        heartBeat.handlePong();
        // A pong in time takes 400 off: 2000 - 400 = 1600.
        assertEquals(1600, strategy.getCurrentPingInterval());
        idleFor(1600 + 100);
        // A miss after 1600 would give 2600, which is clamped to the 2500 ceiling.
        assertEquals(2500, strategy.getCurrentPingInterval());
        idleFor(2500 + 100);
        // Misses after the second, fourth and fifth pings have not cancelled, so the pong at the
        // third ping reset the count. The sixth ping's miss is the third in a row, so it cancels
        // the socket once and disables the heartbeat.
        assertEquals(0, cancels.get());
        idleFor(2500 + 100);
        assertEquals(6, pings.get());
        assertEquals(1, cancels.get());
        assertFalse(heartBeat.isEnabled());
    }

    /**
     * Advances the paused main looper's clock by millis and runs every message that falls due
     * within that span.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void retriesWaitLongerEachTimeAndStopAfterTheBudget() {
        WsChannel.UrlProvider urls = new WsChannel.UrlProvider(new RetryTimesPolicy(app));
        urls.urls = Arrays.asList("ws://a.test/ws", "ws://b.test/ws?v=1");
        urls.params = Collections.singletonMap("device_id", "d 1");
        // The first url gets the params as a new query, with the space percent-encoded as %20.
        assertEquals("ws://a.test/ws?device_id=d%201", urls.getUrl());
        // The first retry moves to the next url, appends the params after its existing query with
        // &, and waits 1000 ms; later delays double.
        Pair<String, Long> retry = urls.nextRetry(null);
        assertEquals("ws://b.test/ws?v=1&device_id=d%201", retry.first);
        assertEquals(1000L, (long) retry.second);
        assertEquals(2000L, (long) urls.nextRetry(null).second);
        assertEquals(4000L, (long) urls.nextRetry(null).second);
        assertEquals(8000L, (long) urls.nextRetry(null).second);
        // The fifth call goes past the budget of four retries, so it gives a null url and a delay
        // of -1.
        retry = urls.nextRetry(null);
        assertNull(retry.first);
        assertEquals(-1L, (long) retry.second);
        // reset sets both the url index and the backoff back to their start.
        urls.reset();
        assertEquals("ws://a.test/ws?device_id=d%201", urls.getUrl());
        assertEquals(1000L, (long) urls.nextRetry(null).second);

        // A retry count of 0 allows no retry at all.
        assertEquals(-1, new RetryTimesPolicy(app, 0).getNextRetryTime());
        // A negative count is expected to give the same four retries that the default policy gave
        // above.
        RetryTimesPolicy negative = new RetryTimesPolicy(app, -1);
        for (int i = 0; i < 4; i++) {
            assertTrue(negative.getNextRetryTime() > 0);
        }
        assertEquals(-1, negative.getNextRetryTime());
    }
}
