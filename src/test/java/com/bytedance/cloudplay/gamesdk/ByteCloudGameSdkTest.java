/*
 * Robolectric tests that drive ByteCloudGameSdk end to end against a local open-platform server
 * and MessageService. startInCloud registers MessageService so init detects a cloud device, writes
 * the extra with the server's URLs and key, runs init and waits until the link is up. Each start
 * closes the previous server and releases the channel manager, so every test starts with a fresh
 * link.
 */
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
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ArchiveScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import jaldalix.optional.cloudgame.stub.MessageService;
import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A game's start through ByteCloudGameSdk, with the stand-ins of the cloud device's message service and the open platform. */
@RunWith(RobolectricTestRunner.class)
public class ByteCloudGameSdkTest {
    /**
     * Only the most recent server is kept, so the next startInCloud can close it.
     */
    private static OpenPlatformServer current;

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a looper idle plus 10 ms sleep, about ten seconds. The loop stops
        // as soon as the condition holds.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Work the SDK posts to the main looper runs only when the test idles it, so polling
            // without this would never see callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // On timeout this assertion fails the test instead of letting it continue.
        assertTrue(done.getAsBoolean());
    }

    /** The commands the game sent the open platform with this inst, oldest first. */
    public static List<JSONObject> sent(OpenPlatformServer server, String inst) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject json : server.received) {
            // optString gives an empty string for a command without inst, so such commands never
            // match a non-empty inst.
            if (inst.equals(json.optString("inst"))) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Makes this device a cloud device (the stand-in message service) and inits the SDK on it, with
     * a new stand-in open platform (its public key in the extra) and the link to it connected.
     */
    public static OpenPlatformServer startInCloud() throws Exception {
        return startInCloud(new JSONObject());
    }

    /** The same, with these keys added to the cloud device's extra (a JSONObject.NULL one left out). */
    public static OpenPlatformServer startInCloud(JSONObject moreExtra) throws Exception {
        // Releasing the manager and clearing the proxy keeps a previous test's connection from
        // carrying into this init.
        WsChannelManager.inst().release();
        ByteCloudGameSdk.setWsChannelProxy(null);
        if (current != null) {
            current.close();
        }
        OpenPlatformServer openPlatform = current = OpenPlatformServer.start();
        Application app = RuntimeEnvironment.getApplication();
        System.setProperty("robolectric.bindRealServices", "true");
        ComponentName service = new ComponentName(app, MessageService.class);
        // These two entries let an intent for MessageService.ACTION resolve to MessageService,
        // which is what init looks for to decide it runs in the cloud.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(MessageService.ACTION));
        MessageService.extra = "{\"token\":\"t-1\",\"game_id\":\"g-1\",\"cloud_device_id\":\"d-1\",\"log_id\":\"l-1\","
                + "\"sub_channel\":\"cloud\",\"client_device_platform\":\"android\",\"package_info\":{\"package_id\":7}}";
        // The server's ws URL, API URL and public key are added here because they change with each
        // started server.
        JSONObject extra = new JSONObject(MessageService.extra).put("open_ws_url", openPlatform.url())
                .put("open_api_url", openPlatform.apiUrl()).put("public_key", openPlatform.publicKey());
        for (java.util.Iterator<String> keys = moreExtra.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // JSONObject.put with null removes the key. The second test passes
            // client_device_platform as NULL, so its extra has no platform at all.
            extra.put(key, moreExtra.isNull(key) ? null : moreExtra.get(key));
        }
        MessageService.extra = extra.toString();
        // 720 wide by 1280 high, which the first test expects to read as portrait.
        MessageService.roomInfo = "{\"rtc_room_id\":\"room-1\",\"game_width\":720,\"game_height\":1280}";
        List<Result> results = new ArrayList<>();
        ByteCloudGameSdk.inst().init(app, "app-1", "pool-1", results::add);
        // init reports through the callback, possibly on a later looper turn, so the test waits
        // for exactly one result.
        waitFor(() -> results.size() == 1);
        assertTrue(results.get(0).isSuccess());
        // Success of init alone does not mean the open-platform link is up, so the test also waits
        // for the manager to connect.
        waitFor(() -> WsChannelManager.inst().isConnected());
        // One more idle runs whatever the connection posted before the server is handed back.
        shadowOf(Looper.getMainLooper()).idle();
        return openPlatform;
    }

    @Test
    public void initDetectsTheCloudReadsTheSessionAndTalksToTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
        // Cleared first so the first init finds no message service and reports that it is not in
        // the cloud.
        MessageService.reset();
        List<Result> results = new ArrayList<>();

        // No message service on this device: not in the cloud.
        sdk.init(app, "app-1", "pool-1", results::add);
        waitFor(() -> results.size() == 1);
        // init still calls back once, with the NOT_IN_CLOUD code rather than a failure exception.
        assertEquals(Result.NOT_IN_CLOUD.code, results.get(0).code);
        assertFalse(sdk.isRunningCloud());

        OpenPlatformServer openPlatform = startInCloud();
        assertTrue(sdk.isRunningCloud());
        assertEquals("t-1", sdk.getSdkConfig().getToken());
        assertEquals("g-1", sdk.getSdkConfig().getGameId());
        assertEquals("app-1", sdk.getSdkConfig().getAppId());
        // d-1 is the extra's cloud_device_id, sent on the first websocket upgrade.
        assertTrue("init connects the open-platform link", openPlatform.upgrades.get(0).startsWith("/ws?device_id=d-1&"));
        assertFalse("the room info read at init is portrait", sdk.getSdkConfig().isLandscape());
        // getScene returns one cached instance per scene class.
        assertSame(sdk.getScene(GameScene.class), sdk.getScene(GameScene.class));
        assertNotNull(sdk.getScene(MessageScene.class));

        // Client messages both ways; incoming text is acked to the client.
        sdk.sendToClient("hi client");
        waitFor(() -> MessageService.clientTexts.contains("hi client"));
        // sendToGame returns the message id, and the game's ack to the client must carry that id.
        String mid = MessageService.sendToGame("pool-1", "hi game");
        waitFor(() -> MessageService.clientAcks.contains(mid));

        RoomInfo[] room = new RoomInfo[1];
        sdk.getRoomInfo(info -> room[0] = info);
        waitFor(() -> room[0] != null);
        assertEquals("room-1", room[0].getRtcRoomId());

        // The game's extra comes from the open platform over the link.
        JSONObject[] extra = new JSONObject[1];
        // The server answers a command by its name from this map, so changing the entry changes
        // the next reply.
        openPlatform.answers.put("get_game_extra", new JSONObject().put("code", 0).put("level", 3));
        sdk.getGameExtra(json -> extra[0] = json);
        waitFor(() -> extra[0] != null);
        assertEquals(3, extra[0].getInt("level"));
        extra[0] = null;
        openPlatform.answers.put("get_game_extra", new JSONObject().put("code", 5).put("message", "no extra"));
        sdk.getGameExtra(json -> extra[0] = json);
        waitFor(() -> extra[0] != null);
        // A refusal still reaches the callback, as the server's JSON with code 5, rather than
        // being dropped.
        assertEquals("a refusal shows its code", 5, extra[0].getInt("code"));

        // The player authorises; the open platform names the signed-in user and the archive is set up for them.
        List<String> auth = new ArrayList<>();
        sdk.getScene(AccountScene.class).setSceneListener((AccountScene.SceneListener) (result, token, more) ->
                auth.add(result.code + " " + token));
        sdk.getScene(AccountScene.class).requestAuthToken();
        waitFor(() -> sent(openPlatform, "cloud_auth").size() == 1);
        // The server pushes the result with a code of 0 and the user's id and app id.
        openPlatform.push("cloud_auth_result", Map.of("code", 0), Map.of("user_id", "u-9", "app_id", 5));
        waitFor(() -> auth.size() == 1);
        // The listener gets code 0 and token t-1, the token from the extra.
        assertEquals("0 t-1", auth.get(0));
        sdk.getScene(ArchiveScene.class).initArchiveConfig();
        // 7 matches the extra's package_info.package_id, and 5_u-9 matches the app_id and user_id
        // of the auth result.
        waitFor(() -> "7/5_u-9".equals(MessageService.archiveUrl));
    }

    @Test
    public void aSessionWithoutAPlatformStartsAndItsLinkIsMonitoredUnderTheKeptInstallId() throws Exception {
        // commit writes synchronously, so the id is stored before init reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("cloud_game_sdk", 0).edit()
                .putString("install_id", "i-kept").commit();
        // The NULL value removes client_device_platform from the extra, giving a session with no
        // client platform.
        OpenPlatformServer openPlatform = startInCloud(new JSONObject().put("client_device_platform", JSONObject.NULL));
        assertTrue(openPlatform.upgrades.get(0).contains("install_id=i-kept"));

        JSONObject[] extra = new JSONObject[1];
        // A get_game_extra round trip makes the SDK send a command and receive its ack, so those
        // monitor reports exist before they are checked.
        ByteCloudGameSdk.inst().getGameExtra(json -> extra[0] = json);
        waitFor(() -> extra[0] != null);
        List<JSONObject> reports = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        List<String> services = new ArrayList<>();
        for (int i = 0; i < reports.size(); i++) {
            services.add(reports.get(i).getString("service"));
        }
        // The service list is the failure message, so a missing report shows what was reported
        // instead.
        assertTrue(services.toString(), services.containsAll(List.of("gamesdk_socket_state", "gamesdk_send_cmd",
                "gamesdk_reveive_ack")));
    }
}
