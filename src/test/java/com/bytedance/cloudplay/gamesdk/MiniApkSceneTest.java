/*
 * Tests MiniApkScene storing bytes through the stub open platform and reading them back. start()
 * boots the SDK in the cloud as a game whose mini APK package is this app with device id did-1,
 * and also writes that id into the "cloud_game_sdk" preferences. The scene reads the id from there
 * when reading data back. getData answers go to got, which is synchronized because they arrive off
 * the test thread.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.scene.MiniApkScene;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The mini APK's data: saved RSA-encrypted from the cloud, read back on the player's device by the mini APK. */
@RunWith(RobolectricTestRunner.class)
public class MiniApkSceneTest {
    private final List<byte[]> got = Collections.synchronizedList(new ArrayList<>());
    private OpenPlatformServer openPlatform;

    /** Starts in the cloud as a game whose mini APK is this app, kept on this device as did-1. */
    private MiniApkScene start(JSONObject moreExtra) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        openPlatform = ByteCloudGameSdkTest.startInCloud(moreExtra.put("mini_apk_did", "did-1")
                .put("mini_apk_package_name", app.getPackageName()));
        // commit() writes before returning, so the id is in place before the scene is fetched.
        app.getSharedPreferences("cloud_game_sdk", Context.MODE_PRIVATE).edit().putString("mini_apk_did", "did-1").commit();
        return ByteCloudGameSdk.inst().getScene(MiniApkScene.class);
    }

    @Test
    public void savedDataIsReadBack() throws Exception {
        MiniApkScene mini = start(new JSONObject());
        // The ASCII prefix is 52 bytes; four copies make 208 bytes, which spans more than one
        // 117-byte block.
        byte[] state = "login state longer than one RSA block of 117 bytes: ".repeat(4).getBytes(StandardCharsets.UTF_8);
        mini.saveData(state);
        // Saved data is keyed by package name, device id and 1.
        String key = RuntimeEnvironment.getApplication().getPackageName() + "/did-1/1";
        waitFor(() -> openPlatform.configs.containsKey(key));
        assertArrayEquals(state, openPlatform.configs.get(key));
        mini.getData(got::add);
        waitFor(() -> got.size() == 1);
        assertArrayEquals(state, got.get(0));
    }

    @Test
    public void nothingIsSavedWithoutAKeyAndNothingSavedReadsAsNothing() throws Exception {
        // An empty public_key means saveData stores nothing, and a read of nothing never calls
        // back; the 300 ms sleep gives both time to act.
        MiniApkScene mini = start(new JSONObject().put("public_key", ""));
        mini.saveData(new byte[]{1});
        mini.getData(got::add);
        Thread.sleep(300);
        assertTrue(openPlatform.configs.isEmpty());
        assertEquals(0, got.size());
    }

    @Test
    public void aFailedReadAnswersNull() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the read fails and the callback
        // gets null.
        MiniApkScene mini = start(new JSONObject().put("open_api_url", "http://127.0.0.1:1"));
        mini.getData(got::add);
        waitFor(() -> got.size() == 1);
        assertNull(got.get(0));
    }
}
