package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.scene.MiniApkScene;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;

import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/** The mini APK's data: saved RSA-encrypted from the cloud, read back on the player's device. */
@RunWith(RobolectricTestRunner.class)
public class MiniApkSceneTest {
    private final KeyPair keys;
    private volatile String saved = "";
    private volatile int getCode;
    private final LocalServer server;
    private final List<byte[]> got = Collections.synchronizedList(new ArrayList<>());

    public MiniApkSceneTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // The open platform keeps the private key: it decrypts what is saved and hands it back.
        server = new LocalServer().answer("/open/local_game/config/edit", body -> {
            saved = decrypt(JsonParser.parseString(body).getAsJsonObject().get("extra").getAsString());
            return "{\"code\":0}";
        }).answer("/open/local_game/config/get", query -> "{\"code\":" + getCode + ",\"result\":{\"extra\":\"" + saved + "\"}}");
    }

    private String decrypt(String base64) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += 128) {
                out.write(cipher.doFinal(data, offset, 128));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private MiniApkScene start(String publicKey) throws Exception {
        ByteCloudGameSdkTest.startInCloud(new JSONObject().put("public_key", publicKey)
                .put("mini_apk_did", "did-1").put("mini_apk_package_name", "com.mini"));
        Api.setBaseUrl(server.base());
        RuntimeEnvironment.getApplication().getSharedPreferences("cloud_game_sdk", Context.MODE_PRIVATE).edit()
                .putString("mini_apk_did", "did-1").commit();
        return ByteCloudGameSdk.inst().getScene(MiniApkScene.class);
    }

    @Test
    public void savedDataIsReadBack() throws Exception {
        MiniApkScene mini = start(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        byte[] state = "login state longer than one RSA block of 117 bytes: ".repeat(4).getBytes(StandardCharsets.UTF_8);
        mini.saveData(state);
        waitFor(() -> !saved.isEmpty());
        JSONObject edit = new JSONObject(server.requests.get(0).substring("/open/local_game/config/edit ".length()));
        assertEquals("com.mini", edit.getString("package_name"));
        assertEquals("did-1", edit.getString("device_id"));
        mini.getData(got::add);
        waitFor(() -> got.size() == 1);
        assertArrayEquals(state, got.get(0));
        assertTrue(server.requests.get(1), server.requests.get(1).contains("device_id=did-1"));
        server.stop();
    }

    @Test
    public void nothingIsSavedWithoutAKeyAndAFailedReadGivesNothing() throws Exception {
        MiniApkScene mini = start("");
        mini.saveData(new byte[]{1});
        getCode = 5;
        saved = "AQ==";
        mini.getData(got::add);
        waitFor(() -> server.requests.size() == 1);
        Thread.sleep(100);
        assertTrue(server.requests.get(0).startsWith("/open/local_game/config/get "));
        assertTrue(got.isEmpty());
        server.stop();
    }
}
