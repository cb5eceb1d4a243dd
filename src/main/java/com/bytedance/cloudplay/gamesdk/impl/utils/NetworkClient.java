/*
 * Holds one lazily created instance with one OkHttpClient and one Gson. getAsync and postJsonAsync
 * build a request and hand it to enqueue, which parses the reply into Body of T using the
 * callback's getType. enqueue calls onResult once for every request, failures included. post is
 * the blocking variant that returns raw text. A bad URL is reported at once, on the calling
 * thread, before any request is made.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP client of the open platform API. Replies are JSON envelopes parsed with gson into the
 * {@link Body} type the callback names; the callback runs on okhttp's worker thread.
 */
public class NetworkClient {
    private static final String TAG = "NetworkClient";
    /**
     * Naming the charset makes okhttp encode string bodies as UTF-8.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * volatile is needed for the double-checked locking in inst, so another thread never sees a
     * half-built instance.
     */
    private static volatile NetworkClient sInstance;

    /**
     * One OkHttpClient shared by every call, so its connection pool and threads are reused.
     */
    private final OkHttpClient mClient = new OkHttpClient();
    private final Gson mGson = new Gson();

    public static NetworkClient inst() {
        if (sInstance == null) {
            synchronized (NetworkClient.class) {
                // Checked again under the lock so two first callers do not both build an instance.
                if (sInstance == null) {
                    sInstance = new NetworkClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * GET with the params as query parameters; null values are left out.
     */
    public <T> void getAsync(String url, Map<String, ?> params, CallBack<T> callBack) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL,
        // such as a bare host name.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            LogUtils.e(TAG, "getAsync: bad url " + url);
            // On this path the callback runs on the caller's thread; every other result arrives on
            // okhttp's thread.
            callBack.onResult(new HttpResponse<T>(false, null));
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // The builder percent-encodes each value after String.valueOf turns it into
                    // text.
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /**
     * POST with the params as a JSON object body.
     */
    public <T> void postJsonAsync(String url, Map<String, ?> params, CallBack<T> callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            LogUtils.e(TAG, "postJsonAsync: bad url " + url);
            callBack.onResult(new HttpResponse<T>(false, null));
            return;
        }
        // A null params map is serialized as the text null, not as an empty object.
        RequestBody body = RequestBody.create(mGson.toJson(params), JSON);
        enqueue(new Request.Builder().url(httpUrl).post(body).build(), callBack);
    }

    /**
     * Blocking POST of a JSON text. Returns the reply text, or null when the request fails or the
     * server answers with an error status.
     */
    public String post(String url, String json) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            LogUtils.e(TAG, "post: bad url " + url);
            return null;
        }
        Request request = new Request.Builder().url(httpUrl).post(RequestBody.create(json, JSON)).build();
        // try-with-resources closes the response, and so releases the connection, on every path
        // including the early return.
        try (Response response = mClient.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                LogUtils.w(TAG, "post " + url + ": status " + response.code());
                return null;
            }
            // Blocks the calling thread for the whole exchange, so this method must run off the
            // main thread; the reply is read fully into memory.
            return body.string();
        } catch (IOException e) {
            LogUtils.w(TAG, "post " + url + " failed: " + e);
            return null;
        }
    }

    private <T> void enqueue(Request request, final CallBack<T> callBack) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancellation; the callback gets a
                // failed response with no body.
                LogUtils.w(TAG, request.url() + " failed: " + e);
                callBack.onResult(new HttpResponse<T>(false, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                Body<T> body = null;
                try (ResponseBody responseBody = response.body()) {
                    if (response.isSuccessful() && responseBody != null) {
                        // getType must name Body of T, not T alone. An empty 2xx body parses to
                        // null and so counts as a failure.
                        body = mGson.fromJson(responseBody.string(), callBack.getType());
                    } else {
                        LogUtils.w(TAG, request.url() + ": status " + response.code());
                    }
                } catch (IOException | RuntimeException e) {
                    // RuntimeException covers gson's JsonParseException for a reply that is not
                    // the expected JSON.
                    LogUtils.w(TAG, request.url() + ": bad reply " + e);
                    body = null;
                }
                // Success depends only on a parsed body, not on code: a 2xx reply carrying code 1
                // still reports success, so callers must check getCode themselves.
                callBack.onResult(new HttpResponse<T>(body != null, body));
            }
        });
    }

    /**
     * The result handed to a callback: success means a 2xx reply whose body parsed.
     */
    public static class HttpResponse<T> {
        private final boolean success;
        private final Body<T> body;

        /**
         * Package-private, so only this class creates results.
         */
        HttpResponse(boolean success, Body<T> body) {
            this.success = success;
            this.body = body;
        }

        public boolean isSuccess() {
            return success;
        }

        public Body<T> getBody() {
            return body;
        }
    }

    /**
     * The open platform's reply envelope. A reply without a code reads as -1, never as success. The
     * payload comes under "data" ("result" in the local_game config reply).
     */
    public static class Body<T> {
        /**
         * The -1 default holds because gson uses the implicit no-argument constructor, which runs
         * field initializers before reading the JSON.
         */
        @SerializedName("code")
        private int code = -1;
        /**
         * When a reply carries both keys, gson keeps the value it reads last.
         */
        @SerializedName(value = "data", alternate = {"result"})
        private T data;

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * getType names the whole reply type, Body of T, for gson (an anonymous TypeToken keeps it).
     */
    public interface CallBack<T> {
        /**
         * For example, new TypeToken<Body<Page<X>>>(){}.getType() for a paged reply.
         */
        Type getType();

        /**
         * Must switch to the main thread itself before touching UI.
         */
        void onResult(HttpResponse<T> response);
    }
}
