// Stand-in for the cloud open platform: its long-link server and its HTTP API, both on 127.0.0.1.
// The long link is a websocket server that speaks the websocket channel's protocol, one protobuf
// Frame (frame.proto, shared with the client) in each binary message, carrying the JSON commands
// (method 1) and acks (method 2) of impl.ws. It acks each command the game sends with the answer
// set for its inst (answers), {"code":0} where none is set. It pushes commands to the game (push),
// keeps all the game sent (received, a command once acked), answers pings, and can close its
// connections and refuse upgrades to play a link going down.
// The HTTP API (apiUrl) answers the SDK's open-platform paths from what it is given and receives:
// the coupons a user holds (coupons), the highlight rules (highlightRules) and each publish kept
// (highlights), the local-game config saved for each mini APK (RSA-encrypted with publicKey(), kept
// decrypted in configs) and the mini APK of each game (games). A request it cannot serve gets
// {"code":<non-zero>,"message":..}.
package jaldalix.optional.cloudgame.stub;

import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.model.Frame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import okhttp3.internal.ws.WebSocketProtocol;
import okhttp3.internal.ws.WebSocketReader;
import okhttp3.internal.ws.WebSocketWriter;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

/**
 * start() binds both servers to free loopback ports and makes a new RSA pair, so url(), apiUrl()
 * and publicKey() change each run. Each accepted socket gets its own thread, which records the
 * upgrade target, registers a Connection and reads frames until the game's close frame arrives,
 * then always unregisters it. Callbacks run on that thread and ack a command before queuing it in
 * received. push and closeConnections write from the caller's thread, which is why writes are
 * synchronized per Connection. A push sent with no connection open is dropped. The HTTP handler
 * always replies with status 200 and puts any failure in the body's code.
 */
public class OpenPlatformServer implements Closeable {
    public static final int METHOD_CMD = 1;
    public static final int METHOD_ACK = 2;
    private static final String KEY_HEADER = "Sec-WebSocket-Key:";

    /** The extra of the ack to each command, by its inst: code, message and any fields. */
    public final Map<String, JSONObject> answers = new ConcurrentHashMap<>();
    /** When false, upgrades are answered 503 Service Unavailable. */
    public volatile boolean acceptUpgrades = true;
    /** Every command (once acked) and ack the game sent, in order. */
    public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    /** The path and query of each upgrade request, refused ones too. */
    public final List<String> upgrades = new CopyOnWriteArrayList<>();

    /** The coupons each user holds, by the user's token: coupon_id, coupon_name, amount, threshold, ... */
    public final Map<String, List<JSONObject>> coupons = new ConcurrentHashMap<>();
    /** The highlight rules (root_path, picture_rules, video_rules, storage); null: none set. */
    public volatile JSONObject highlightRules;
    /** The body of each highlight publish, in order. */
    public final List<JSONObject> highlights = new CopyOnWriteArrayList<>();
    /** Each saved local-game config, decrypted, by package_name/device_id/game_config_type. */
    public final Map<String, byte[]> configs = new ConcurrentHashMap<>();
    /** The mini APK's package name, by game id (JSONObject.NULL answers a null name). */
    public final Map<String, Object> games = new ConcurrentHashMap<>();

    private final ServerSocket serverSocket;
    private final HttpServer api;
    private final KeyPair keys;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final AtomicLong seq = new AtomicLong(1000);

    private OpenPlatformServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(this::accept, "OpenPlatformServer").start();
        api = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        api.createContext("/", this::serveApi);
        api.start();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static OpenPlatformServer start() throws IOException {
        return new OpenPlatformServer();
    }

    /** What WsChannelManager.wsChannelUrl (open_ws_url) is set to. */
    public String url() {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + "/ws";
    }

    /** What Api's base URL (open_api_url) is set to. */
    public String apiUrl() {
        return "http://127.0.0.1:" + api.getAddress().getPort();
    }

    /** The public key (X.509, Base64) that local-game configs are encrypted with (public_key). */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** Sends the game a command of route "open" (service 1); returns its seq. */
    public String push(String inst, Map<String, ?> extra) throws JSONException {
        return push(inst, extra, null);
    }

    /** Sends the game a command of route "open" (service 1) with its common params too; returns its seq. */
    public String push(String inst, Map<String, ?> extra, Map<String, ?> comm) throws JSONException {
        return push(WsChannelRouter.Open.name, inst, extra, comm);
    }

    /** Sends the game a command of route "open" (service 1) or "health" (service 2); returns its seq. */
    public String push(String event, String inst, Map<String, ?> extra, Map<String, ?> comm) throws JSONException {
        String cmdSeq = String.valueOf(seq.incrementAndGet());
        JSONObject cmd = new JSONObject().put("seq", cmdSeq).put("event", event).put("inst", inst)
                .put("extra", new JSONObject(extra)).putOpt("comm", comm == null ? null : new JSONObject(comm));
        int service = WsChannelRouter.Health.name.equals(event) ? WsChannelRouter.Health.service : WsChannelRouter.Open.service;
        for (Connection connection : connections) {
            connection.send(service, METHOD_CMD, Long.parseLong(cmdSeq), cmd);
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
        api.stop(0);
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
                if (line.regionMatches(true, 0, KEY_HEADER, 0, KEY_HEADER.length())) {
                    key = line.substring(KEY_HEADER.length()).trim();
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

    private void serveApi(HttpExchange exchange) throws IOException {
        String answer;
        try {
            JSONObject request = "POST".equals(exchange.getRequestMethod())
                    ? new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : query(exchange.getRequestURI().getRawQuery());
            switch (exchange.getRequestURI().getPath()) {
                case "/open/api/v1/pay/coupon/user/valid/list":
                    answer = coupons(request);
                    break;
                case "/open/highlight/rules/get":
                    need(request, "token");
                    answer = highlightRules == null ? fail(404, "no highlight rules") : ok("data", highlightRules);
                    break;
                case "/open/highlight/publish":
                    need(request, "token");
                    need(request, "directory_path");
                    highlights.add(request);
                    answer = ok("data", new JSONObject());
                    break;
                case "/open/local_game/config/edit":
                    configs.put(configKey(request), decrypt(Base64.getMimeDecoder().decode(need(request, "extra"))));
                    answer = ok("result", new JSONObject());
                    break;
                case "/open/local_game/config/get":
                    byte[] config = configs.get(configKey(request));
                    answer = config == null ? fail(404, "no config saved")
                            : ok("result", new JSONObject().put("extra", Base64.getEncoder().encodeToString(config)));
                    break;
                case "/game_query/cloud_game_info/query":
                    Object game = games.get(need(request, "game_id").split("###")[0]);
                    answer = game == null ? fail(404, "unknown game") : ok("data", new JSONObject().put("mini_apk_package_name", game));
                    break;
                default:
                    answer = fail(404, "no such path");
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            answer = fail(400, String.valueOf(e.getMessage()));
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The coupons the user holds, each usable when the order reaches its threshold. */
    private String coupons(JSONObject request) throws JSONException {
        long amount = Long.parseLong(need(request, "order_amount"));
        JSONArray list = new JSONArray();
        for (JSONObject coupon : coupons.getOrDefault(need(request, "token"), Collections.emptyList())) {
            list.put(new JSONObject(coupon.toString()).put("usable", coupon.optLong("threshold") <= amount));
        }
        return ok("data", new JSONObject().put("total", list.length()).put("list", list));
    }

    private static String configKey(JSONObject request) {
        return need(request, "package_name") + "/" + need(request, "device_id") + "/" + need(request, "game_config_type");
    }

    /** Decrypts RSA blocks of the key's length, as the game encrypts them with the public key. */
    private byte[] decrypt(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        int block = (((RSAKey) keys.getPrivate()).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.writeBytes(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    private static String need(JSONObject request, String key) {
        String value = request.optString(key);
        if (value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static JSONObject query(String query) throws JSONException {
        JSONObject params = new JSONObject();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String ok(String key, JSONObject data) {
        return "{\"code\":0,\"message\":\"success\",\"" + key + "\":" + data + "}";
    }

    private static String fail(int code, String message) {
        return "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}";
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
                if (frame.method != null && frame.method == METHOD_CMD) {
                    onCommand(this, frame.service == null ? 0 : frame.service, json);
                }
                received.add(json);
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
