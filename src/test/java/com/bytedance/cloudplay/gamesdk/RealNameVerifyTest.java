package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManagerTest.FakeProxy;

import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Real-name verification over the link, with its dialogs on the game's current Activity. */
@RunWith(RobolectricTestRunner.class)
public class RealNameVerifyTest {
    private FakeProxy openPlatform;
    private RealNameVerifyScene scene;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        openPlatform = ByteCloudGameSdkTest.startInCloud();
        Robolectric.buildActivity(Activity.class).setup();
        scene = ByteCloudGameSdk.inst().getScene(RealNameVerifyScene.class);
        scene.setSceneListener((RealNameVerifyScene.VerifyListener) (result, data) -> results.add(result.code));
    }

    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    private JSONObject sent(String inst) throws Exception {
        for (int i = openPlatform.sent.size() - 1; i >= 0; i--) {
            JSONObject cmd = new JSONObject(openPlatform.payload(i));
            if (inst.equals(cmd.optString("inst"))) {
                return cmd;
            }
        }
        throw new AssertionError("nothing sent as " + inst);
    }

    private void ack(String inst, JSONObject extra) throws Exception {
        openPlatform.push(2, new JSONObject().put("req", sent(inst)).put("extra", extra).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code).put("message", "m" + code);
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fill(String name, String id) {
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dg_verify_ed_top)).setText(name);
        ((EditText) form.findViewById(R.id.dg_verify_ed_bottom)).setText(id);
        ((CheckBox) form.findViewById(R.id.dg_verify_cb)).setChecked(true);
        click(R.id.dg_verify_layout4);
    }

    @Test
    public void aMinorIsVerifiedWithTheGuardiansConsent() throws Exception {
        scene.checkRealName();
        ack("check_real_name_auth", code(0).put("is_verified", false));
        Dialog form = ShadowDialog.getLatestDialog();
        fill("张三", "110105201001010010");
        assertEquals(RealNameVerifyScene.AUTH_TYPE_REAL_NAME, sent("real_name_auth").getJSONObject("extra").getInt("auth_type"));
        ack("real_name_auth", code(0).put("need_guardian", true));
        assertFalse(form.isShowing());
        fill("李四", "110105197001010010");
        JSONObject guardian = sent("real_name_auth").getJSONObject("extra");
        assertEquals(RealNameVerifyScene.AUTH_TYPE_GUARDIAN, guardian.getInt("auth_type"));
        assertEquals("李四", guardian.getString("identity_name"));
        ack("real_name_auth", code(0));
        click(R.id.dg_agree_cb);
        click(R.id.dg_agree_tv);
        ack("guardian_confirm", code(0).put("is_adult", false));
        assertTrue(results.isEmpty());
        click(R.id.dg_tip_btn);
        assertEquals(List.of(0), results);
        assertFalse(RealNameVerifyScene.adult);
    }

    @Test
    public void verifiedPlayersPassCancellingExitsAndForceOfflineWarns() throws Exception {
        scene.checkRealName();
        ack("check_real_name_auth", code(0).put("is_verified", true).put("is_adult", true)
                .put("user_agreement", "https://agreements.example/user"));
        assertEquals("https://agreements.example/user", RealNameVerifyScene.USER_PROTOCOL);
        assertTrue(RealNameVerifyScene.adult);
        scene.checkRealName();
        ack("check_real_name_auth", code(7));
        assertEquals(List.of(0, 7), results);

        scene.checkRealName();
        ack("check_real_name_auth", code(0).put("is_verified", false));
        click(R.id.dg_verify_img_close);
        click(R.id.dg_confirm_left_btn);
        assertEquals("exit", sent("cloud_info_transmit").getJSONObject("comm").getString("func_name"));
        ack("cloud_info_transmit", code(0));
        openPlatform.push(1, new JSONObject().put("seq", "r-1").put("event", "open").put("inst", "cloud_info_transmit_result")
                .put("comm", new JSONObject().put("func_name", "exit")).put("extra", code(0)).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 7, Result.CANCEL.code), results);

        openPlatform.push(1, new JSONObject().put("seq", "r-2").put("event", "health").put("inst", "force_offline")
                .put("comm", new JSONObject()).put("extra", new JSONObject().put("title", "下线").put("content", "时间到")).toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下线", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dg_tip_title)).getText().toString());
        assertEquals("health", sent("force_offline_result").getString("event"));
    }
}
