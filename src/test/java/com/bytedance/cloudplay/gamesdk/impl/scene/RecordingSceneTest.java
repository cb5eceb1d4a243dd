package com.bytedance.cloudplay.gamesdk.impl.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManagerTest.FakeProxy;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordingSceneTest {

    /** Writes each callback as one line. */
    static class Events implements RecordingScene.SceneListener {
        final List<String> list = new ArrayList<>();

        public void onRecordStateChange(Record record, int oldState, Result result) {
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

    private static JSONObject ack(JSONObject req, JSONObject extra) throws Exception {
        return new JSONObject().put("req", req).put("extra", extra);
    }

    @Test
    public void recordWaitsForTheRoomThenFollowsTheCloudsAnswers() throws Exception {
        FakeProxy openPlatform = new FakeProxy();
        WsChannelManager.inst().setWsChannelProxy(openPlatform);
        WsChannelManager.inst().initCloud(RuntimeEnvironment.getApplication(), "d-1", "i-1");
        WsChannelManager.inst().connect();
        RecordingSceneImpl scene = new RecordingSceneImpl();
        Events events = new Events();
        scene.setSceneListener(events);

        Record record = scene.newRecording();
        assertFalse("queued until the room info arrives", record.start());
        assertEquals(1, record.getRecordState());
        int sent = openPlatform.sent.size();
        scene.onResult(new Gson().fromJson("{\"rtc_room_id\":\"r-1\",\"frame_width\":1280}", RoomInfo.class));
        assertEquals(sent + 1, openPlatform.sent.size());
        JSONObject start = new JSONObject(openPlatform.payload(sent));
        assertEquals("cloud_live_record_start", start.getString("inst"));
        assertEquals("r-1", start.getJSONObject("extra").getString("rtc_room_id"));

        openPlatform.push(2, ack(start, new JSONObject().put("code", 0).put("session_id", "s-1")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, record.getRecordState());
        assertEquals("s-1", record.getSessionId());

        assertTrue(record.pause());
        assertEquals(3, record.getRecordState());
        JSONObject pause = new JSONObject(openPlatform.payload(openPlatform.sent.size() - 1));
        assertEquals("s-1", pause.getJSONObject("comm").getString("session_id"));
        openPlatform.push(2, ack(pause, new JSONObject().put("code", 5).put("message", "busy")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a refused pause puts the last state back", 2, record.getRecordState());

        openPlatform.push(1, new JSONObject().put("seq", "p-1").put("event", "open")
                .put("inst", "cloud_live_record_over_length").put("comm", new JSONObject().put("session_id", "s-1"))
                .put("extra", new JSONObject().put("code", 0)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("start 0", "pause 5", "state 2->6 " + Result.RECORD_OVER_LENGTH.code), events.list);
        WsChannelManager.inst().unregisterWsChannelListener(scene);
        WsChannelManager.inst().setWsChannelProxy(null);
    }
}
