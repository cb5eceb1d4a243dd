/*
 * Follows recordings through their state numbers against an OpenPlatformServer. A recording made
 * before room info is known only queues its start, and the start request goes out once onResult
 * supplies a RoomInfo. Pause and stop then carry the session id from the start reply. Events turns
 * callbacks into lines so their order and codes can be compared. The second test uses the SDK's
 * own scene, whose init already supplied room info, and garbage-collects a dropped Record until
 * its stop is sent.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.sent;
import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest;
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.google.gson.Gson;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingSceneTest {

    /** Writes each callback as one line. */
    static class Events implements RecordingScene.SceneListener {
        final List<String> list = new ArrayList<>();

        public void onRecordStateChange(Record record, int oldState, Result result) {
            // Writes a line such as "state 2->6 <code>", with the old state before the arrow and
            // the new one after it.
            list.add("state " + oldState + "->" + record.getRecordState() + " " + result.code);
        }

        public void onRequestStartResult(Record record, Result result) {
            list.add("start " + result.code);
        }

        public void onRequestPauseResult(Record record, Result result) {
            list.add("pause " + result.code);
        }

        public void onRequestStopResult(Record record, Result result) {
            list.add("stop " + result.code);
        }

        public void onRequestPublishResult(Record record, Result result) {
            list.add("publish " + result.code);
        }

        public void onCancelPublishResult(Record record, Result result) {
            list.add("cancel " + result.code);
        }
    }

    @Test
    public void recordWaitsForTheRoomThenFollowsTheCloudsAnswers() throws Exception {
        OpenPlatformServer openPlatform = ByteCloudGameSdkTest.startInCloud();
        // The start reply carries session s-1, which the record keeps as its session id.
        openPlatform.answers.put("cloud_live_record_start", new JSONObject().put("code", 0).put("session_id", "s-1"));
        openPlatform.answers.put("cloud_live_record_pause", new JSONObject().put("code", 5).put("message", "busy"));
        // A fresh impl rather than the SDK's scene, so it has no room info yet. It listens on the
        // ws channel until it is unregistered at the end.
        RecordingSceneImpl scene = new RecordingSceneImpl();
        Events events = new Events();
        scene.setSceneListener(events);

        Record record = scene.newRecording();
        // start returns false and the state becomes 1 while the request waits for room info.
        assertFalse("queued until the room info arrives", record.start());
        assertEquals(1, record.getRecordState());
        // Supplies the room info directly. Its rtc_room_id then goes into the start request's
        // extra.
        scene.onResult(new Gson().fromJson("{\"rtc_room_id\":\"r-1\",\"frame_width\":1280}", RoomInfo.class));
        waitFor(() -> record.getRecordState() == 2);
        JSONObject start = sent(openPlatform, "cloud_live_record_start").get(0);
        assertEquals("r-1", start.getJSONObject("extra").getString("rtc_room_id"));
        assertEquals("s-1", record.getSessionId());

        // pause returns true and sets state 3 at once, before the answer comes.
        assertTrue(record.pause());
        assertEquals(3, record.getRecordState());
        waitFor(() -> events.list.size() == 2);
        assertEquals("s-1", sent(openPlatform, "cloud_live_record_pause").get(0).getJSONObject("comm").getString("session_id"));
        // The pause refused with code 5 puts state 2 back.
        assertEquals("a refused pause puts the last state back", 2, record.getRecordState());

        // A cloud over-length push for session s-1 moves the record from 2 to 6 with
        // Result.RECORD_OVER_LENGTH.
        openPlatform.push("cloud_live_record_over_length", Map.of("code", 0), Map.of("session_id", "s-1"));
        waitFor(() -> events.list.size() == 3);
        assertEquals(List.of("start 0", "pause 5", "state 2->6 " + Result.RECORD_OVER_LENGTH.code), events.list);
        // No answer is set for this command, and the cancel callback reports code 0.
        scene.sendOperating(record, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL, null);
        waitFor(() -> events.list.size() == 4);
        assertEquals("cancel 0", events.list.get(3));
        // Unregistered so that this scene no longer receives pushes in later tests.
        WsChannelManager.inst().unregisterWsChannelListener(scene);
    }

    @Test
    public void theGamesRecordStartsWithInitsRoomAndIsStoppedOnceDropped() throws Exception {
        OpenPlatformServer openPlatform = ByteCloudGameSdkTest.startInCloud();
        openPlatform.answers.put("cloud_live_record_start", new JSONObject().put("code", 0).put("session_id", "s-9"));
        startAndDrop(ByteCloudGameSdk.inst().getScene(RecordingScene.class));
        // 720 is not set in this test. It comes with the room info the SDK's init obtained.
        assertEquals(720, sent(openPlatform, "cloud_live_record_start").get(0).getJSONObject("extra").getInt("game_width"));
        // Runs up to 200 rounds, each sleeping 10 ms after gc, finalization and a main-looper
        // idle, until a stop for s-9 has been sent.
        for (int i = 0; i < 200 && !stopped(openPlatform, "s-9"); i++) {
            System.gc();
            System.runFinalization();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(stopped(openPlatform, "s-9"));
    }

    /**
     * The record lives only in this method, so nothing refers to it after return. start returning
     * true shows that init's room info allowed an immediate start.
     */
    private static void startAndDrop(RecordingScene scene) throws Exception {
        Record record = scene.newRecording();
        assertTrue("init handed the room info on", record.start());
        waitFor(() -> record.getRecordState() == 2);
    }

    /**
     * Matches a sent stop by the session_id in its comm object.
     */
    private static boolean stopped(OpenPlatformServer openPlatform, String sessionId) {
        for (JSONObject stop : sent(openPlatform, "cloud_live_record_stop")) {
            if (sessionId.equals(stop.optJSONObject("comm").optString("session_id"))) {
                return true;
            }
        }
        return false;
    }
}
