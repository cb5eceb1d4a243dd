/*
 * Tests RealNameVerifyScene driven over the link by a stub open platform whose answers are preset
 * per inst. Its dialogs show on an Activity that start() creates. Helpers find the newest dialog,
 * fill and submit the form, and idle the main looper after each click. Checks read both the
 * commands the SDK sent and the result codes its listener hears. Dialogs left open are dismissed
 * after each test, so later waits look only at new ones.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.sent;
import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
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

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;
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
import java.util.Map;

/** Real-name verification over the link, with its dialogs on the game's current Activity. */
@RunWith(RobolectricTestRunner.class)
public class RealNameVerifyTest {
    private OpenPlatformServer openPlatform;
    private RealNameVerifyScene scene;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        openPlatform = ByteCloudGameSdkTest.startInCloud();
        // The scene shows its dialogs on the current Activity, so one is set up before any check.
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

    /** The last command sent with this inst, once the open platform has it. */
    private JSONObject last(String inst, int count) throws Exception {
        // Waits until exactly count commands with this inst were sent, then returns the count-th
        // one.
        waitFor(() -> sent(openPlatform, inst).size() == count);
        return sent(openPlatform, inst).get(count - 1);
    }

    /** The open platform answers inst so from now on. */
    private void answer(String inst, JSONObject extra) {
        openPlatform.answers.put(inst, extra);
    }

    /** Waits for a new dialog to show after the one given. */
    private static Dialog next(Dialog before) throws Exception {
        // A null before accepts any showing dialog; otherwise the newest must be a different
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static JSONObject code(int code) throws Exception {
        // The message is "m" plus the code, e.g. m7.
        return new JSONObject().put("code", code).put("message", "m" + code);
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as closing one dialog and
        // showing the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The consent box must be ticked before the submit layout is clicked.
     */
    private static void fill(String name, String id) {
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.dg_verify_ed_top)).setText(name);
        ((EditText) form.findViewById(R.id.dg_verify_ed_bottom)).setText(id);
        ((CheckBox) form.findViewById(R.id.dg_verify_cb)).setChecked(true);
        click(R.id.dg_verify_layout4);
    }

    @Test
    public void aMinorIsVerifiedWithTheGuardiansConsent() throws Exception {
        // Preset path: not verified, the player's own auth needs a guardian, and the guardian's
        // confirm says not adult.
        answer("check_real_name_auth", code(0).put("is_verified", false));
        answer("real_name_auth", code(0).put("need_guardian", true));
        answer("guardian_confirm", new JSONObject().put("code", 0).put("is_adult", false));
        scene.checkRealName();
        Dialog form = next(null);
        fill("张三", "110105201001010010");
        assertEquals(RealNameVerifyScene.AUTH_TYPE_REAL_NAME, last("real_name_auth", 1).getJSONObject("extra").getInt("auth_type"));
        // The next real_name_auth, for the guardian, is answered without need_guardian.
        answer("real_name_auth", code(0));
        Dialog guardianForm = next(form);
        // The player's form closes when the guardian form opens.
        assertFalse(form.isShowing());
        fill("李四", "110105197001010010");
        JSONObject guardian = last("real_name_auth", 2).getJSONObject("extra");
        assertEquals(RealNameVerifyScene.AUTH_TYPE_GUARDIAN, guardian.getInt("auth_type"));
        assertEquals("李四", guardian.getString("identity_name"));
        // The agreement needs its box ticked before agree is clicked; a tip dialog follows.
        Dialog agree = next(guardianForm);
        click(R.id.dg_agree_cb);
        click(R.id.dg_agree_tv);
        next(agree);
        // No result is given until the tip's button is pressed.
        assertTrue(results.isEmpty());
        click(R.id.dg_tip_btn);
        assertEquals(List.of(0), results);
        // adult takes is_adult from the guardian confirm, false here.
        assertFalse(RealNameVerifyScene.adult);
    }

    @Test
    public void verifiedPlayersPassCancellingExitsAndForceOfflineWarns() throws Exception {
        // A verified adult passes straight through, and the agreement link is kept in
        // USER_PROTOCOL.
        answer("check_real_name_auth", code(0).put("is_verified", true).put("is_adult", true)
                .put("user_agreement", "https://agreements.example/user"));
        scene.checkRealName();
        waitFor(() -> results.size() == 1);
        assertEquals("https://agreements.example/user", RealNameVerifyScene.USER_PROTOCOL);
        assertTrue(RealNameVerifyScene.adult);
        // A nonzero check code is passed to the listener as is, 7 here.
        answer("check_real_name_auth", code(7));
        scene.checkRealName();
        waitFor(() -> results.size() == 2);

        answer("check_real_name_auth", code(0).put("is_verified", false));
        scene.checkRealName();
        next(null);
        // Closing the form asks for confirmation; its left button exits the game through
        // cloud_info_transmit.
        click(R.id.dg_verify_img_close);
        click(R.id.dg_confirm_left_btn);
        assertEquals("exit", last("cloud_info_transmit", 1).getJSONObject("comm").getString("func_name"));
        // The listener hears CANCEL only once the exit's result is pushed back.
        openPlatform.push("cloud_info_transmit_result", Map.of("code", 0), Map.of("func_name", "exit"));
        waitFor(() -> results.size() == 3);
        assertEquals(List.of(0, 7, Result.CANCEL.code), results);

        Dialog before = ShadowDialog.getLatestDialog();
        // A force_offline push shows a tip with the pushed title and is answered with
        // force_offline_result for the same event.
        openPlatform.push("health", "force_offline", Map.of("title", "下线", "content", "时间到"), Map.of());
        Dialog warning = next(before);
        assertEquals("下线", ((TextView) warning.findViewById(R.id.dg_tip_title)).getText().toString());
        assertEquals("health", last("force_offline_result", 1).getString("event"));
    }
}
