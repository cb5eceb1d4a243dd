package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.scene.ArchiveScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManagerTest.FakeProxy;

import jaldalix.optional.cloudgame.stub.MessageService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A game's start through ByteCloudGameSdk, with the stand-in message service as the cloud device. */
@RunWith(RobolectricTestRunner.class)
public class ByteCloudGameSdkTest {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Makes this device a cloud device (the stand-in message service) and inits the SDK on it. */
    public static FakeProxy startInCloud() throws Exception {
        return startInCloud(new JSONObject());
    }

    /** The same, with these keys added to the cloud device's extra. */
    public static FakeProxy startInCloud(JSONObject moreExtra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("robolectric.bindRealServices", "true");
        ComponentName service = new ComponentName(app, MessageService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(MessageService.ACTION));
        MessageService.extra = "{\"token\":\"t-1\",\"game_id\":\"g-1\",\"cloud_device_id\":\"d-1\",\"log_id\":\"l-1\","
                + "\"sub_channel\":\"cloud\",\"client_device_platform\":\"android\",\"package_info\":{\"package_id\":7},"
                + "\"open_api_url\":\"http://127.0.0.1:1\"}";
        JSONObject extra = new JSONObject(MessageService.extra);
        for (java.util.Iterator<String> keys = moreExtra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            extra.put(key, moreExtra.get(key));
        }
        MessageService.extra = extra.toString();
        MessageService.roomInfo = "{\"rtc_room_id\":\"room-1\",\"game_width\":720,\"game_height\":1280}";
        FakeProxy openPlatform = new FakeProxy();
        ByteCloudGameSdk.setWsChannelProxy(openPlatform);
        List<Result> results = new ArrayList<>();
        ByteCloudGameSdk.inst().init(app, "app-1", "pool-1", results::add);
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        return openPlatform;
    }

    @Test
    public void initDetectsTheCloudReadsTheSessionAndTalksToTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
        MessageService.reset();
        List<Result> results = new ArrayList<>();

        // No message service on this device: not in the cloud.
        sdk.init(app, "app-1", "pool-1", results::add);
        waitFor(() -> results.size() == 1);
        assertEquals(Result.NOT_IN_CLOUD.code, results.get(0).code);
        assertFalse(sdk.isRunningCloud());

        FakeProxy openPlatform = startInCloud();
        assertTrue(sdk.isRunningCloud());
        assertEquals("t-1", sdk.getSdkConfig().getToken());
        assertEquals("g-1", sdk.getSdkConfig().getGameId());
        assertEquals("app-1", sdk.getSdkConfig().getAppId());
        assertTrue("init connects the open-platform link", openPlatform.connected);
        assertFalse("the room info read at init is portrait", sdk.getSdkConfig().isLandscape());
        assertSame(sdk.getScene(GameScene.class), sdk.getScene(GameScene.class));
        assertNotNull(sdk.getScene(MessageScene.class));

        // Client messages both ways; incoming text is acked to the client.
        sdk.sendToClient("hi client");
        waitFor(() -> MessageService.clientTexts.contains("hi client"));
        String mid = MessageService.sendToGame("pool-1", "hi game");
        waitFor(() -> MessageService.clientAcks.contains(mid));

        RoomInfo[] room = new RoomInfo[1];
        sdk.getRoomInfo(info -> room[0] = info);
        waitFor(() -> room[0] != null);
        assertEquals("room-1", room[0].getRtcRoomId());

        // The game's extra comes from the open platform over the link.
        JSONObject[] extra = new JSONObject[1];
        sdk.getGameExtra(json -> extra[0] = json);
        JSONObject request = new JSONObject(openPlatform.payload(openPlatform.sent.size() - 1));
        assertEquals("get_game_extra", request.getString("inst"));
        openPlatform.push(2, new JSONObject().put("req", request)
                .put("extra", new JSONObject().put("code", 0).put("level", 3)).toString());
        waitFor(() -> extra[0] != null);
        assertEquals(3, extra[0].getInt("level"));

        // The archive is set up for the signed-in user once the open platform names them.
        openPlatform.push(1, new JSONObject().put("seq", "s-1").put("event", "open").put("inst", "cloud_auth_result")
                .put("comm", new JSONObject().put("user_id", "u-9").put("app_id", 5)).put("extra",
                        new JSONObject().put("code", 0)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        sdk.getScene(ArchiveScene.class).initArchiveConfig();
        waitFor(() -> "7/5_u-9".equals(MessageService.archiveUrl));
    }
}
