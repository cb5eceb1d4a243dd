/*
 * Runs NetworkClient against a JDK HttpServer on a loopback port, with one context per kind of
 * reply: echoed query, echoed JSON body, status 500, non-JSON, and JSON without a code. await
 * turns each async call into a blocking one with a latch and gives Gson the type Body<JsonObject>,
 * so replies parse into code and data. A status of 500, a non-JSON body, a refused connection and
 * a malformed URL all reach the callback as not successful with a null body. The synchronous post
 * returns null for the first and third.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // echoes the decoded query back as data
        server.createContext("/query", exchange -> reply(exchange, 200,
                "{\"code\":0,\"data\":{\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}}"));
        // echoes the posted JSON under "result", as the local_game config reply carries it
        server.createContext("/post", exchange -> reply(exchange, 200,
                "{\"code\":0,\"result\":" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "}"));
        // The body is valid JSON but the status is 500, so the failure comes from the status
        // alone.
        server.createContext("/error", exchange -> reply(exchange, 500, "{\"code\":0}"));
        server.createContext("/html", exchange -> reply(exchange, 200, "<html>"));
        // The body has data but no code, and is read as code -1.
        server.createContext("/nocode", exchange -> reply(exchange, 200, "{\"data\":{}}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestsReachTheServerAndRepliesParse() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The '#' characters would start a URL fragment unless the client encodes them. getQuery
        // decodes, so the server sees "12###a".
        params.put("game_id", "12###a");
        // A null value is left out of the query, as the expected "game_id=12###a" shows.
        params.put("device_id", null);
        NetworkClient.HttpResponse<JsonObject> got = get(base + "/query", params);
        assertTrue(got.isSuccess());
        assertEquals(0, got.getBody().getCode());
        assertEquals("game_id=12###a", got.getBody().getData().get("query").getAsString());

        Map<String, Object> body = new HashMap<>();
        body.put("token", "t1");
        body.put("order_amount", 3000L);
        // The server echoes the body under result, and getData returns it, so Body takes result as
        // its data.
        NetworkClient.HttpResponse<JsonObject> posted = await(cb -> NetworkClient.inst().postJsonAsync(base + "/post", body, cb));
        assertTrue(posted.isSuccess());
        assertEquals("t1", posted.getBody().getData().get("token").getAsString());
        assertEquals(3000, posted.getBody().getData().get("order_amount").getAsInt());

        // The synchronous post returns the reply text as it was sent, unparsed.
        assertEquals("{\"code\":0,\"result\":{\"e\":0}}", NetworkClient.inst().post(base + "/post", "{\"e\":0}"));
    }

    @Test
    public void failuresReachTheCallbackAsNotSuccess() throws Exception {
        String closed;
        // Binds a free port and closes it when the try block ends, so the URL points at a port
        // with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/query";
        }
        // Status 500, a non-JSON body, a refused connection and a malformed URL each fail in their
        // own way.
        for (String url : new String[]{base + "/error", base + "/html", closed, "not a url"}) {
            NetworkClient.HttpResponse<JsonObject> response = get(url, null);
            assertFalse(url, response.isSuccess());
            assertNull(url, response.getBody());
        }
        // a reply without a code is a failure code, not success
        assertEquals(-1, get(base + "/nocode", null).getBody().getCode());

        // The synchronous post returns null both on status 500 and on a refused connection.
        assertNull(NetworkClient.inst().post(base + "/error", "{}"));
        assertNull(NetworkClient.inst().post(closed, "{}"));
    }

    private NetworkClient.HttpResponse<JsonObject> get(String url, Map<String, Object> params) throws InterruptedException {
        return await(cb -> NetworkClient.inst().getAsync(url, params, cb));
    }

    /**
     * The consumer starts the request with a callback. The test fails if that callback doesn't
     * arrive within 10 seconds.
     */
    private static NetworkClient.HttpResponse<JsonObject> await(java.util.function.Consumer<NetworkClient.CallBack<JsonObject>> request)
            throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The callback thread writes the result here. countDown and await order that write before
        // the read.
        Object[] result = new Object[1];
        request.accept(new NetworkClient.CallBack<JsonObject>() {
            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the generic type Body<JsonObject> for
                // Gson to parse into.
                return new TypeToken<NetworkClient.Body<JsonObject>>() {
                }.getType();
            }

            @Override
            public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
                result[0] = response;
                done.countDown();
            }
        });
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        @SuppressWarnings("unchecked")
        NetworkClient.HttpResponse<JsonObject> response = (NetworkClient.HttpResponse<JsonObject>) result[0];
        return response;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count. Closing the exchange ends
        // the response.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
