/*
 * Builds and posts analytics event payloads as JSON to an events server. One shared instance keeps
 * a header object and a user object. fillAppInfo fills the header with app and OS fields, and
 * buildPayload copies both objects into each payload, so fillAppInfo should run before events are
 * built. sendEvent posts a payload to a URL made from the static base URL and the test-mode flag,
 * then turns the server's reply into a boolean.
 */
package jaldalix.optional.cloudgame;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;

import java.util.Calendar;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    private static final String TAG = "abnz";
    /**
     * Volatile so that the double-checked locking in getInstance hands every thread a fully built
     * instance.
     */
    private volatile static EventReporter instance;
    private static final String DEFAULT_BASE_URL = "https://events.example";
    private static volatile String baseUrl = DEFAULT_BASE_URL;
    private final String listUrl = "/v1/list";
    private final String testListUrl = "/v1/list_test";
    /**
     * Reused for every payload: fillAppInfo sets the app fields once, and buildPayload overwrites
     * custom with the string "{}" on each call.
     */
    private JSONObject header = new JSONObject();
    /**
     * Shared across payloads, holding only user_unique_id, which each buildPayload call
     * overwrites.
     */
    private JSONObject user = new JSONObject();
    private boolean testMode = false;

    static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    void fillAppInfo(int appId, String appVersion, String appChannel) {
        try {
            header.put("app_channel", appChannel);
            header.put("app_version", appVersion);
            header.put("os_name", "android");
            // The SDK level goes in as a string, so API 30 becomes "30".
            header.put("os_version", "" + Build.VERSION.SDK_INT);
            header.put("app_id", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the events server, e.g. "http://localhost:8080"; null or empty restores the default.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url == null || url.isEmpty() ? DEFAULT_BASE_URL : url;
    }

    void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }


    String buildPayload(String event, JSONObject params, String uuid) {
        if (params == null) {
            params = new JSONObject();
        }
        // params is serialized here and stored as a string, so the payload's params field is JSON
        // text rather than a nested object; null params become "{}".
        String paramStr = params.toString();
        LogUtils.d(TAG, "collect: " + uuid);
        try {
            // A null or empty uuid is sent as the fixed id errorUUID.
            user.put("user_unique_id", TextUtils.isEmpty(uuid) ?
              "errorUUID" : uuid);
            header.put("custom", "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject eventJson = new JSONObject();
        try {
            eventJson.put("event", event);
            eventJson.put("local_time_ss", Calendar.getInstance().getTimeInMillis());
            eventJson.put("params", paramStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray events = new JSONArray();
        events.put(eventJson);

        JSONObject result = new JSONObject();
        try {
            result.put("events", events);
            result.put("header", header);
            result.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result is an array holding one object: a one-event events array plus header and
        // user, shaped like [{"events":[{...}],"header":{...},"user":{...}}].
        JSONArray payload = new JSONArray();
        payload.put(result);
        return payload.toString();
    }

    // the server acknowledges with e == 0 or data == "success"
    @SneakyThrows
    boolean sendEvent(String payload) {
        LogUtils.d(TAG, "post: " + payload);
        String response = postPayload(payload);
        // A null reply from the network client counts as a failed send.
        if (response == null) {
            return false;
        }
        // Because of @SneakyThrows, a JSONException from an unparsable reply, or from getInt on a
        // non-numeric e, escapes unchecked instead of returning false.
        JSONObject object = new JSONObject(response);
        LogUtils.d(TAG, "collect: response:" + response);
        if (object.has("e") && object.getInt("e") == 0) {
            return true;
        }
        if (object.has("data") && !TextUtils.isEmpty(object.getString("data"))
                && object.getString("data").equals("success")) {
            return true;
        }
        return false;
    }

    private String postPayload(String payload) {
        return NetworkClient.inst().post(getUrl(), payload);
    }

    private String getUrl() {
        // The path is chosen on each call, so setBaseUrl and setTestMode take effect on the next
        // send.
        return baseUrl + (testMode ? testListUrl : listUrl);
    }

}
