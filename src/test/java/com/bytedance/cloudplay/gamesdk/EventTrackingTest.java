/*
 * Robolectric test of the event tracker against a local events server. Events reported before the
 * tracker has a device id wait in a queue. setDeviceId releases them as posts. The test then
 * checks retries on failure, the debug path, and that events queued behind a blocked post are all
 * delivered.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;

import jaldalix.optional.cloudgame.EventReporter;
import jaldalix.optional.cloudgame.EventTracker;
import jaldalix.optional.cloudgame.GameEventReporter;
import jaldalix.optional.cloudgame.stub.EventsServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

/** Game events: queued until the tracker knows the app and the device, then posted to the events server. */
@RunWith(RobolectricTestRunner.class)
public class EventTrackingTest {
    @Test
    public void eventsWaitForTheDeviceThenArePostedTriedThreeTimes() throws Exception {
        EventsServer server = EventsServer.start();
        EventReporter.setBaseUrl(server.url());
        EventTracker tracker = EventTracker.getInstance();
        // Reported before init, so this event can only be queued.
        GameEventReporter.reportComponentInit("pay");
        tracker.init(11, "demo", "ch-1", "g-1", "game");
        // Gives the tracker time to post if it were going to, since it has the app but no device
        // id yet.
        Thread.sleep(100);
        assertEquals("no device id yet", 0, server.posts.size());
        tracker.setDeviceId("did-1");
        waitFor(() -> server.posts.size() == 1);
        EventsServer.Post sent = server.posts.get(0);
        JSONObject event = sent.events.getJSONObject(0);
        assertEquals("cl_g_component_init", event.getString("event"));
        // params arrives as a JSON string inside the event and is parsed a second time.
        JSONObject params = new JSONObject(event.getString("params"));
        assertEquals("pay", params.getString("name"));
        assertEquals("g-1", params.getString("cl_g_id"));
        assertEquals("did-1", params.getString("did"));
        assertEquals("demo", sent.header.getString("app_version"));
        assertEquals("ch-1", sent.header.getString("app_channel"));
        assertEquals("did-1", sent.user.getString("user_unique_id"));

        // The next three posts fail.
        server.failures.set(3);
        tracker.setDebugMode(true);
        GameEventReporter.reportAppResume();
        // Posts 2 to 4 are the resume event's three tries, all failing. One post plus three tries
        // gives four.
        waitFor(() -> server.posts.size() == 4);
        // In debug mode the tracker posts to the test path.
        assertEquals("/v1/list_test", server.posts.get(3).path);
        GameEventReporter.reportAppPause();
        waitFor(() -> server.posts.size() == 5);
        // Still five after a pause: the failed resume event was dropped, not retried alongside the
        // pause event.
        Thread.sleep(100);
        assertEquals(5, server.posts.size());

        // Events tracked while every send waits on a slow server are all posted once it answers.
        server.hold = new CountDownLatch(1);
        for (int i = 0; i < 16; i++) {
            GameEventReporter.reportAppPause();
        }
        server.hold.countDown();
        // 5 earlier posts plus one for each of the 16 queued events gives 21, so none was lost
        // while the server was held.
        waitFor(() -> server.posts.size() == 21);
        server.stop();
    }
}
