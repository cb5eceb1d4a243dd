package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;

import jaldalix.optional.cloudgame.EventReporter;
import jaldalix.optional.cloudgame.EventTracker;
import jaldalix.optional.cloudgame.GameEventReporter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Game events: queued until the tracker knows the app and the device, then posted to the events server. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {
    private volatile String reply = "{\"e\":0}";

    @Test
    public void eventsWaitForTheDeviceThenArePostedTriedThreeTimes() throws Exception {
        LocalServer server = new LocalServer().answer("/v1/list", body -> reply).answer("/v1/list_test", body -> reply);
        EventReporter.setBaseUrl(server.base());
        EventTracker tracker = EventTracker.getInstance();
        GameEventReporter.reportComponentInit("pay");
        tracker.init(11, "demo", "ch-1", "g-1", "game");
        Thread.sleep(100);
        assertEquals("no device id yet", 0, server.requests.size());
        tracker.setDeviceId("did-1");
        waitFor(() -> server.requests.size() == 1);
        JSONObject sent = new JSONArray(server.requests.get(0).substring("/v1/list ".length())).getJSONObject(0);
        JSONObject event = sent.getJSONArray("events").getJSONObject(0);
        assertEquals("cl_g_component_init", event.getString("event"));
        JSONObject params = new JSONObject(event.getString("params"));
        assertEquals("pay", params.getString("name"));
        assertEquals("g-1", params.getString("cl_g_id"));
        assertEquals("did-1", params.getString("did"));
        assertEquals("demo", sent.getJSONObject("header").getString("app_name"));
        assertEquals("ch-1", sent.getJSONObject("header").getString("app_channel"));
        assertEquals("did-1", sent.getJSONObject("user").getString("user_unique_id"));

        reply = "{\"e\":1}";
        tracker.setDebugMode(true);
        GameEventReporter.reportAppResume();
        waitFor(() -> server.requests.size() == 4);
        assertEquals("/v1/list_test", server.requests.get(3).split(" ")[0]);
        reply = "{\"data\":\"success\"}";
        GameEventReporter.reportAppPause();
        waitFor(() -> server.requests.size() == 5);
        Thread.sleep(100);
        assertEquals(5, server.requests.size());
        server.stop();
    }
}
