// Stand-in for the cloud open platform's long-link server: a websocket server on 127.0.0.1 that
// speaks the websocket channel's protocol, one protobuf Frame (frame.proto, shared with the client)
// in each binary message, carrying the JSON commands (method 1) and acks (method 2) of impl.ws. It
// acks each command the game sends with the answer set for its inst (answers), {"code":0} where
// none is set. It pushes commands to the game (push), keeps all the game sent (received), answers
// pings, and can close its connections and refuse upgrades to play a link going down.
package jaldalix.optional.cloudgame.stub;

import com.bytedance.common.wschannel.model.Frame;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.internal.ws.WebSocketProtocol;
import okhttp3.internal.ws.WebSocketReader;
import okhttp3.internal.ws.WebSocketWriter;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class OpenPlatformServer implements Closeable {
    public static final int METHOD_CMD = 1;
    public static final int METHOD_ACK = 2;

    /** The extra of the ack to each command, by its inst: code, message and any fields. */
    public final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
    /** When false, upgrades are answered 503 Service Unavailable. */
    public volatile boolean acceptUpgrades = true;
    /** Every command and ack the game sent, in order. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /** The path and query of each upgrade request, refused ones too. */
    public final List<String> upgrades = new CopyOnWriteArrayList<>();

    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong(1000);

    private OpenPlatformServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::accept, "OpenPlatformServer").start();
    }

    public static OpenPlatformServer start() throws IOException {
        return new OpenPlatformServer();
    }

    /** What WsChannelManager.wsChannelUrl (open_ws_url) is set to. */
    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/ws";
    }

    /** Sends the game a command of route "open" (service 1); returns its seq. */
    public String push(String inst, Map<String, ?> extra) throws JSONException {
        return push(inst, extra, null);
    }

    /** Sends the game a command of route "open" (service 1) with its common params too; returns its seq. */
    public String push(String inst, Map<String, ?> extra, Map<String, ?> comm) throws JSONException {
        String cmdSeq = String.valueOf(seq.incrementAndGet());
        JSONObject cmd = new JSONObject().put("seq", cmdSeq).put("event", "open").put("inst", inst)
                .put("extra", new JSONObject(extra)).putOpt("comm", comm == null ? null : new JSONObject(comm));
        for (Connection connection : connections) {
            connection.send(1, METHOD_CMD, Long.parseLong(cmdSeq), cmd);
        }
        return cmdSeq;
    }

    /** Closes every open connection with that close code. */
    public void closeConnections(int code, String reason) {
        for (Connection connection : connections) {
            connection.close(code, reason);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        for (Connection connection : connections) {
            connection.socket.close();
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket), "OpenPlatformServer connection").start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        Connection connection = null;
        try {
            BufferedSource source = Okio.buffer(Okio.source(socket));
            BufferedSink sink = Okio.buffer(Okio.sink(socket));
            String requestLine = source.readUtf8LineStrict();
            String key = null;
            for (String line = source.readUtf8LineStrict(); !line.isEmpty(); line = source.readUtf8LineStrict()) {
                if (line.regionMatches(true, 0, "Sec-WebSocket-Key:", 0, 18)) {
                    key = line.substring(18).trim();
                }
            }
            upgrades.add(requestLine.split(" ")[1]);
            if (!acceptUpgrades || key == null) {
                sink.writeUtf8("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").flush();
                return;
            }
            sink.writeUtf8("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + WebSocketProtocol.INSTANCE.acceptHeader(key) + "\r\n\r\n").flush();
            connection = new Connection(socket, new WebSocketWriter(false, sink, new Random(), false, false, 0));
            connections.add(connection);
            WebSocketReader reader = new WebSocketReader(false, source, connection, false, false);
            while (!connection.closed) {
                reader.processNextFrame();
            }
        } catch (IOException e) {
            // the game went away
        } finally {
            connections.remove(connection);
            try {
                socket.close();
            } catch (IOException e) {
                // closed already
            }
        }
    }

    /** Answers a command from the game with the answer set for its inst, or {"code":0}. */
    private void onCommand(Connection connection, int service, JSONObject cmd) throws JSONException {
        JSONObject extra = answers.get(cmd.optString("inst"));
        if (extra == null) {
            extra = new JSONObject().put("code", 0);
        }
        JSONObject ack = new JSONObject().put("seq", cmd.opt("seq")).put("event", cmd.opt("event"))
                .put("req", cmd).put("extra", extra);
        long ackSeq;
        try {
            ackSeq = Long.parseLong(cmd.optString("seq"));
        } catch (NumberFormatException e) {
            ackSeq = 0;
        }
        connection.send(service, METHOD_ACK, ackSeq, ack);
    }

    private final class Connection implements WebSocketReader.FrameCallback {
        final Socket socket;
        final WebSocketWriter writer;
        volatile boolean closed;
        private boolean closeSent;

        Connection(Socket socket, WebSocketWriter writer) {
            this.socket = socket;
            this.writer = writer;
        }

        synchronized void send(int service, int method, long frameSeq, JSONObject json) {
            Frame frame = new Frame.ab().a(frameSeq).a(service).b(method).ci("json")
                    .i(ByteString.encodeUtf8(json.toString())).iJ();
            try {
                writer.writeMessageFrame(WebSocketProtocol.OPCODE_BINARY, ByteString.of(Frame.ADAPTER.encode(frame)));
            } catch (IOException e) {
                // the reading thread finds the broken socket
            }
        }

        synchronized void close(int code, String reason) {
            closeSent = true;
            try {
                writer.writeClose(code, ByteString.encodeUtf8(reason));
            } catch (IOException e) {
                // the reading thread finds the broken socket
            }
        }

        @Override
        public void onReadMessage(ByteString bytes) throws IOException {
            Frame frame = Frame.ADAPTER.decode(bytes);
            try {
                JSONObject json = new JSONObject(frame.payload.utf8());
                received.add(json);
                if (frame.method != null && frame.method == METHOD_CMD) {
                    onCommand(this, frame.service == null ? 0 : frame.service, json);
                }
            } catch (JSONException e) {
                throw new IOException("not a JSON payload", e);
            }
        }

        @Override
        public void onReadMessage(String text) {
        }

        @Override
        public synchronized void onReadPing(ByteString payload) {
            try {
                writer.writePong(payload);
            } catch (IOException e) {
                // the reading thread finds the broken socket
            }
        }

        @Override
        public void onReadPong(ByteString payload) {
        }

        @Override
        public synchronized void onReadClose(int code, String reason) {
            closed = true;
            if (!closeSent) {
                try {
                    writer.writeClose(0, null);
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
    }
}
