// Stand-in for the cloud-game server the plug-in's HTTP calls reach at the host's cloudDomain
// (login, direct pay orders, device info) and at its gmsApiDomain (health polling): an HTTP server
// on 127.0.0.1. It signs in only a token the caller registered with signIn(token, data) (or refuses
// it with refuse(token, code)) and makes orders only for an access token it gave out; device info
// is answered once deviceInfo is set. Health polling adds up the duration each open id reports and
// answers the remind operation once that total passes playLimit (seconds).
// Every request is kept in requests.
package jaldalix.optional.cloudgame.stub;

import jaldalix.optional.cloudgame.CloudGameHealthResponse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CloudGameServer {
    private final HttpServer server;
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    private final AtomicInteger orders = new AtomicInteger();
    private final Map<String, Integer> played = new ConcurrentHashMap<>();
    /** The seconds of play a day past which health polling answers the remind operation. */
    public volatile int playLimit = Integer.MAX_VALUE;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** The device info answered to device_info; null answers that there is none. */
    public volatile JSONObject deviceInfo;

    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final String accessTokenHeader;

        Request(String path, Map<String, String> params, String accessTokenHeader) {
            this.path = path;
            this.params = params;
            this.accessTokenHeader = accessTokenHeader;
        }
    }

    private CloudGameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CloudGameServer start() throws IOException {
        return new CloudGameServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The player with this cloud-game token signs in with this login data (access_token, ...). */
    public void signIn(String token, JSONObject data) {
        users.put(token, data);
    }

    /** The player with this cloud-game token is refused with this code (e.g. a minors' rule). */
    public void refuse(String token, int code) {
        refusals.put(token, code);
    }

    /** The requests made to this path, oldest first. */
    public List<Request> requestsTo(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = "POST".equals(exchange.getRequestMethod())
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                : exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(form);
        requests.add(new Request(path, params, exchange.getRequestHeaders().getFirst("Access-Token")));
        try {
            JSONObject answer;
            switch (path) {
                case "/osdk/account/cloudgaming/login":
                    answer = login(params);
                    break;
                case "/osdk/payment/cloudgaming/direct_create_order":
                    answer = createOrder(params);
                    break;
                case "/osdk/commercialize/cloudgaming/device_info":
                    answer = deviceInfo == null ? fail(404, "no device info") : ok(deviceInfo);
                    break;
                case "/health/update_time":
                    answer = updateTime(params);
                    break;
                default:
                    reply(exchange, 404, "{}");
                    return;
            }
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 500, "{}");
        }
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        String token = String.valueOf(params.get("token"));
        if (refusals.containsKey(token)) {
            return fail(refusals.get(token), "refused");
        }
        JSONObject data = users.get(token);
        if (data == null) {
            return fail(10002, "invalid token");
        }
        return ok(data).put("log_id", "log-" + requests.size());
    }

    private JSONObject createOrder(Map<String, String> params) throws JSONException {
        String accessToken = params.get("access_token");
        boolean known = false;
        for (JSONObject user : users.values()) {
            known |= user.optString("access_token").equals(accessToken) && !accessToken.isEmpty();
        }
        if (!known) {
            return fail(-1002, "not logged in");
        }
        int n = orders.incrementAndGet();
        return ok(new JSONObject().put("order_id", "order-" + n).put("out_order_id", "out-" + n)
                .put("sdk_param", "cgpay://pay?order_id=order-" + n + "&out_order_id=out-" + n));
    }

    private JSONObject updateTime(Map<String, String> params) throws JSONException {
        int total = played.merge(String.valueOf(params.get("open_id")), Integer.parseInt(params.get("duration")), Integer::sum);
        int operation = total > playLimit ? CloudGameHealthResponse.OPERATION_REMIND : 0;
        return ok(new JSONObject().put("operation", operation).put("accumu_time", total).put("max_time", playLimit));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "success").put("data", data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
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
