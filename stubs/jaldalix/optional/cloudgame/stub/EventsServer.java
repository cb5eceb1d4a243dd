// Stand-in for the events server EventReporter posts game events to (/v1/list, and /v1/list_test
// in debug mode): an HTTP server on 127.0.0.1 (EventsServer.start(), url()). It keeps each posted
// list (its path, header, user and events) in posts and answers {"e":0}; while failures is above
// zero it answers the next post {"e":1} instead and counts down, so the sender's retry is seen;
// while hold is set, posts wait until it is counted down.
package jaldalix.optional.cloudgame.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class EventsServer {
    private final HttpServer server;
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    /** How many of the next posts are answered with a failure. */
    public final AtomicInteger failures = new AtomicInteger();
    /** While set, each post waits until it is counted down, as a slow server would. */
    public volatile CountDownLatch hold;

    public static class Post {
        public final String path;
        public final JSONObject header;
        public final JSONObject user;
        public final JSONArray events;

        Post(String path, JSONObject list) throws JSONException {
            this.path = path;
            this.header = list.getJSONObject("header");
            this.user = list.getJSONObject("user");
            this.events = list.getJSONArray("events");
        }
    }

    private EventsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/list", this::handle);
        server.createContext("/v1/list_test", this::handle);
        server.start();
    }

    public static EventsServer start() throws IOException {
        return new EventsServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        CountDownLatch gate = hold;
        if (gate != null) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JSONArray lists = new JSONArray(body);
            for (int i = 0; i < lists.length(); i++) {
                posts.add(new Post(path, lists.getJSONObject(i)));
            }
        } catch (JSONException e) {
            reply(exchange, 400, "{\"e\":2,\"message\":\"bad list\"}");
            return;
        }
        boolean fail = failures.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
        reply(exchange, 200, fail ? "{\"e\":1,\"message\":\"failed\"}" : "{\"e\":0}");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
