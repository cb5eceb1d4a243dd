/*
 * Tests the plug-in's login paths. login sends a cloud_auth command, the test answers it with a
 * cloud_auth_result, and the plug-in then trades the cloud token for a server session. The helpers
 * answerAuth, logIn and customTypes are shared with the other plug-in tests. The second test runs
 * one sequence on shared state: a failed auth, game-account argument checks, a server with no
 * account, a token-first game-account login, and the merged-package type. results collects every
 * callback, so each step checks its own index.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl;
import com.bytedance.ttgame.tob.framework.host.HostFramework;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import jaldalix.optional.cloudgame.stub.CloudGameServer;
import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Login through the plug-in: the cloud token from the open platform, then the server's session. */
@RunWith(RobolectricTestRunner.class)
public class PluginLoginTest extends PluginInCloudTest {
    /**
     * Callbacks append here in call order, so each index checked below counts every earlier call
     * in the test.
     */
    private final List<String> results = new ArrayList<>();

    /** The open platform's answer to the auth request the login sent. */
    static void answerAuth(HostFramework host, int code) throws Exception {
        // The last command sent must be the auth request; the reply's seq is auth- followed by the
        // count of sent commands, such as auth-3 after three.
        List<JSONObject> sent = host.ws.channel.sentJson();
        assertEquals("cloud_auth", sent.get(sent.size() - 1).getString("inst"));
        // Code 0 lets the login go on; any other code comes back as the login failure with message
        // "auth" plus the code, as in "4020 auth 4020".
        host.ws.channel.push(1, new JSONObject().put("seq", "auth-" + sent.size()).put("event", "open")
                .put("inst", "cloud_auth_result").put("comm", new JSONObject().put("user_id", "u-9"))
                .put("extra", new JSONObject().put("code", code).put("message", "auth " + code)).toString());
    }

    static void logIn(HostFramework host, CloudGameServer server, ICloudGameService service) throws Exception {
        // The server maps token t-1 to this session; callers check access_token at-1 and age_type
        // 18.
        server.signIn("t-1", new JSONObject().put("access_token", "at-1").put("age_type", 18)
                .put("is_new_user", true).put("passport_uid", 11).put("sdk_open_id", "open-1"));
        String[] result = new String[1];
        // The one-element array lets the lambda store the result; data is null on failure, so the
        // token is read only when data is present.
        service.login((code, message, data) -> result[0] = code + " " + message + " " + (data == null ? null : data.getAccessToken()));
        answerAuth(host, 0);
        // logIn asserts success, so it fails when the server has no account for t-1.
        await(() -> result[0] != null);
        assertEquals("0 success at-1", result[0]);
    }

    /** The types of the custom messages the plug-in sent to the cloud side. */
    static List<String> customTypes(HostFramework host) {
        List<String> types = new ArrayList<>();
        try {
            // Commands without extra, custom_msg or a gamecp_custom action are skipped; body is
            // another JSON string whose type is collected.
            for (JSONObject cmd : host.ws.channel.sentJson()) {
                JSONObject extra = cmd.optJSONObject("extra");
                JSONObject msg = extra == null ? null : extra.optJSONObject("custom_msg");
                JSONObject content = msg == null ? null : new JSONObject(msg.getString("content"));
                if (content != null && "gamecp_custom".equals(content.getString("action"))) {
                    types.add(new JSONObject(content.getString("body")).getString("type"));
                }
            }
        } catch (org.json.JSONException e) {
            // JSON errors are rethrown unchecked so that callers inside await lambdas need not
            // declare them.
            throw new IllegalStateException(e);
        }
        return types;
    }

    @Test
    public void loginTakesTheCloudTokenToTheServerAndLogoutForgetsIt() throws Exception {
        logIn(host, server, service);

        assertTrue(service.isLogin());
        assertEquals("at-1", service.getAccessToken());
        assertEquals(18, service.getAgeType());
        Map<String, String> form = server.requestsTo("/osdk/account/cloudgaming/login").get(0).params;
        assertEquals("t-1", form.get("token"));
        // login() sends osdk_type 1, while the game-account flow below sends 2.
        assertEquals("1", form.get("osdk_type"));
        assertEquals("com.example.game", form.get("package_name"));
        assertEquals("app-7", form.get("app_id"));
        assertEquals("a-1", form.get("action_id"));
        assertEquals("cg-9", form.get("cg_gameid"));
        // attribution is a JSON string carrying cg_log_extra's click_id_nature.
        assertEquals("n-1", new JSONObject(form.get("attribution")).getString("click_id_nature"));

        // The cloud side hears both login results and the user's open id; the stages are reported.
        await(() -> customTypes(host).size() == 3);
        // The expected order is two internal_sdk_event messages and then one internal_sdk_params.
        assertEquals(List.of("internal_sdk_event", "internal_sdk_event", "internal_sdk_params"), customTypes(host));
        List<String> stages = new ArrayList<>();
        for (JSONObject log : host.coreData.logsOf("osdk_cg_login")) {
            stages.add(log.getString("stage") + " " + log.getString("status"));
        }
        assertEquals(List.of("startLogin true", "getToken true", "token2Session true"), stages);

        service.logoutByGameAccount((code, message, data) -> results.add(code + " " + data));
        // Logout answers before it returns, with code 0 and null data, and resets age type to -1
        // and the token to empty.
        assertEquals(List.of("0 null"), results);
        assertFalse(service.isLogin());
        assertEquals(-1, service.getAgeType());
        assertEquals("", service.getAccessToken());
    }

    @Test
    public void tokenErrorsServerRefusalAndTheGameAccountForms() throws Exception {
        // The player's client fails the token with 4020 and no token: the game hears it and a
        // dialog says so.
        SdkConfigImpl config = (SdkConfigImpl) ByteCloudGameSdk.inst().getSdkConfig();
        // The config token is cleared for this failing login and restored to t-1 once the callback
        // arrives, because later steps need it.
        config.setToken("");
        service.login((code, message, data) -> results.add(code + " " + message + " " + data));
        answerAuth(host, 4020);
        await(() -> results.size() == 1);
        config.setToken("t-1");
        assertEquals("4020 auth 4020 null", results.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("登陆失败", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());

        // Game-account logins: a code is needed, and a token must have come first.
        service.loginByGameAccount(new CloudGameLoginInfo(" ", "u-1"), (code, message, data) -> results.add("" + code));
        service.loginByGameAccountGPTokenAfter(new CloudGameLoginInfo("gc-1", "u-1"), (code, message, data) -> results.add("" + code));
        // A blank game code fails with -199, and the after-step without a token got first fails
        // with -299.
        assertEquals(List.of("-199", "-299"), results.subList(1, 3));

        // No account on the server for this token.
        service.login((code, message, data) -> results.add(code + " " + message + " " + data));
        answerAuth(host, 0);
        await(() -> results.size() == 4);
        // Each test starts a new server and this one has not signed in t-1 yet, so the server
        // answers 10002.
        assertEquals("10002 invalid token null", results.get(3));
        assertFalse(service.isLogin());

        server.signIn("t-1", new JSONObject().put("access_token", "at-2"));
        // With the Android_GameId type the game-account flow is allowed, and its form sends
        // osdk_type 2.
        host.coreData.osdkType = "Android_GameId";
        // The before-step runs the auth round and returns the cloud token t-1 instead of logging
        // in.
        service.loginByGameAccountGPTokenBefore(new CloudGameGetGPTokenCallback() {
            public void onSuccess(String token, Map<String, ?> extra) {
                results.add("token " + token);
            }

            public void onFailed(int code, String message) {
                results.add("failed " + code);
            }
        });
        answerAuth(host, 0);
        await(() -> results.size() == 5);
        assertEquals("token t-1", results.get(4));
        // The after-step sends game_code with the token got before, and the callback returns the
        // new session's at-2.
        service.loginByGameAccountGPTokenAfter(new CloudGameLoginInfo("gc-1", "u-1"),
                (code, message, data) -> results.add(code + " " + data.getAccessToken()));
        await(() -> results.size() == 6);
        assertEquals("0 at-2", results.get(5));
        Map<String, String> form = server.requestsTo("/osdk/account/cloudgaming/login").get(1).params;
        assertEquals("gc-1", form.get("game_code"));
        assertEquals("2", form.get("osdk_type"));

        // The merged-package access type must use login().
        host.coreData.osdkType = "Android_Merge";
        service.loginByGameAccount(new CloudGameLoginInfo("gc-1", "u-1"), (code, message, data) -> results.add("" + code));
        service.logoutByGameAccount((code, message, data) -> results.add("" + code));
        // Both calls fail with -10 under Android_Merge, and the at-2 session stays logged in.
        assertEquals(List.of("-10", "-10"), results.subList(6, 8));
        assertTrue("the merged package's logout is refused", service.isLogin());
    }
}
