/*
 * Runs CloudMessageClient over Connector, which records each request as the endpoint name, a space
 * and the JSON, and answers with a result the test can set. The test plays the connection by
 * calling the ConnectListener that the client registers, feeding it connects, raw incoming
 * messages and failures, then checks both what was sent and what the listener heard. The last test
 * reads MemoryStreamWriter packets straight from its descriptor, taking the writer's flow-control
 * lock before each read.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CloudMessageClient's envelope rules over a recording CloudGameClient, and the shared-memory packet format. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    /** Records what CloudMessageClient sends; request answers with result. */
    static class Connector implements CloudGameClient {
        final List<String> sent = new ArrayList<>();
        ConnectListener listener;
        int connects;
        /**
         * 0 is taken as a successful send and -1 as a failed one, which is what queues the message
         * for resending.
         */
        int result;

        public int request(MessageTypes.Endpoint endpoint, MessageInfo<? extends TextMessage> message) {
            sent.add(endpoint.name + " " + JsonUtils.toJson(message));
            return result;
        }
        /**
         * Counts connects, so a reconnect after a failure shows up as 2.
         */
        public void connect(Context context, String appId, String accessKey) { connects++; }
        public void setConnectListener(ConnectListener listener) { this.listener = listener; }
        public void closeStream(String key) { }
        public String createDataStream(int capacity) { return null; }
        public void destroy(Context context) { }
        public void registerCallback(String key, ChannelCallback callback) { }
        public int send(String key, byte[] data, int offset, int length) { return 0; }
    }

    static class Events extends MessageChannelTest.Listener {
        final List<String> list = new ArrayList<>();

        @Override public void onPayload(String userId, TextMessage m) { list.add("text " + userId + " " + m.mid + " " + m.text); }
        @Override public void onStatus(int code, String mid, String userId) { list.add("ack " + code + " " + mid + " " + userId); }
        @Override public void onReady() { list.add("ready"); }
        @Override public void onFailed(int code, String message) { list.add("failed " + code); }
    }

    private final Connector connector = new Connector();
    private final Events events = new Events();
    private final CloudMessageClient client = new CloudMessageClient(RuntimeEnvironment.getApplication(), connector, "pool-1", "key-1");

    {
        client.setListener(events);
    }

    private static JSONObject json(String sent) throws Exception {
        // Drops the endpoint name and the first space, leaving just the JSON envelope.
        return new JSONObject(sent.substring(sent.indexOf(' ') + 1));
    }

    @Test
    public void envelopesAcksAndBadJson() throws Exception {
        client.connect();
        connector.listener.onConnect();
        TextMessage text = new TextMessage();
        text.text = "hi";
        client.sendText(text);
        CommandMessage cmd = new CommandMessage("get_extra");
        cmd.text = "";
        client.sendSystem(cmd);
        assertEquals("client", connector.sent.get(0).split(" ")[0]);
        JSONObject textEnvelope = json(connector.sent.get(0));
        // Type 0 marks a client text; user_id is the pool id, and the generated mid travels inside
        // message.
        assertEquals(0, textEnvelope.getInt("type"));
        assertEquals("pool-1", textEnvelope.getString("user_id"));
        assertEquals("hi", textEnvelope.getJSONObject("message").getString("text"));
        assertEquals(text.mid, textEnvelope.getJSONObject("message").getString("mid"));
        assertEquals("system", connector.sent.get(1).split(" ")[0]);
        // Type 2 marks a system command, sent to the system endpoint with the command name as cmd.
        assertEquals(2, json(connector.sent.get(1)).getInt("type"));
        assertEquals("get_extra", json(connector.sent.get(1)).getJSONObject("message").getString("cmd"));

        // A client text is acked before the listener hears of it; an ack is not acked back.
        connector.listener.onMessage("{\"type\":0,\"user_id\":\"u-1\",\"message\":{\"mid\":\"m-1\",\"text\":\"yo\"}}");
        connector.listener.onMessage("{\"type\":1,\"user_id\":\"u-1\",\"ack_id\":\"m-0\"}");
        connector.listener.onMessage("not json");
        // Only the incoming text was acked; the ack and the invalid JSON added no request.
        assertEquals(3, connector.sent.size());
        JSONObject ack = json(connector.sent.get(2));
        assertEquals(1, ack.getInt("type"));
        assertEquals("m-1", ack.getString("ack_id"));
        assertEquals("pool-1", ack.getString("user_id"));
        MessageChannelTest.idle();
        // Failed 7 comes from the invalid JSON, and it is listed before the text and the ack even
        // though it arrived last.
        assertEquals(List.of("ready", "failed 7", "text u-1 m-1 yo", "ack 0 m-0 u-1"), events.list);
    }

    @Test
    public void failedSendsAreResentAfterReconnectAndCode1IsNotInCloud() throws Exception {
        client.connect();
        connector.listener.onConnect();
        connector.result = -1;
        TextMessage text = new TextMessage();
        text.text = "lost";
        client.sendText(text);
        // A failure with code 3 while connected makes the client connect again.
        connector.listener.onFailed(3, "dead");
        assertEquals(2, connector.connects);

        connector.result = 0;
        connector.listener.onConnect();
        assertEquals(2, connector.sent.size());
        // On reconnect the failed text is resent with the same envelope, mid included.
        assertEquals(connector.sent.get(0), connector.sent.get(1));
        connector.listener.onConnect();
        // A further connect sends nothing, so a failed message is resent only once.
        assertEquals(2, connector.sent.size());

        connector.listener.onFailed(1, "service not found");
        MessageChannelTest.idle();
        // Code 1 is reported as failed 4; only one ready appears across three connects, and the
        // code 3 failure produced no event.
        assertEquals(List.of("ready", "failed 4"), events.list);
        assertEquals(false, client.isConnected());
    }

    /** lock.acquire(), failing rather than hanging when the writer never hands over a packet. */
    private static void acquire(LockInterface lock) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            lock.acquire();
            return null;
        });
        new Thread(task).start();
        // A TimeoutException after 5 s fails the test instead of blocking forever.
        task.get(5, TimeUnit.SECONDS);
    }

    @Test
    @Config(shadows = MessageChannelTest.SharingDup.class)
    public void memoryStreamPackets() throws Exception {
        MemoryStreamWriter writer = new MemoryStreamWriter(8);
        LockInterface lock = writer.getFlowControl();
        // Reads the writer's memory through its descriptor; SharingDup keeps that descriptor
        // pointing at the same bytes.
        FileInputStream in = new FileInputStream(writer.getDescriptor().getFileDescriptor());
        byte[] packet = new byte[7];

        // Writes 3 bytes starting at offset 2, that is "abc".
        writer.write("..abc".getBytes(), 2, 3);
        acquire(lock);
        // Each packet is written at offset 0, so the reader rewinds before every read.
        in.getChannel().position(0);
        in.read(packet);
        // A packet is a 4-byte big-endian length (3) followed by that many bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 3, 'a', 'b', 'c'}, packet);
        // Releasing hands the buffer back to the writer for its next packet.
        lock.release();

        writer.close(false);
        acquire(lock);
        in.getChannel().position(0);
        in.read(packet, 0, 4);
        // close(false) writes a length of -1, all four bytes 0xFF, as the end mark.
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, Arrays.copyOf(packet, 4));
        lock.release();
    }
}
