/*
 * Drives each scene of the SDK singleton against an OpenPlatformServer that is started in cloud
 * mode before every test. The server's answers map sets the reply to each command, sent() reads
 * back what the SDK sent, and push() injects messages that the cloud side starts. Each test sets
 * listeners that append one line per callback to events. It waits with waitFor until the expected
 * count arrives, then compares the whole list, so both the order and the codes of callbacks are
 * checked.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.sent;
import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.PopupWindow;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.scene.AdScene;
import com.bytedance.cloudplay.gamesdk.api.scene.FollowScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;
import jaldalix.plugin.cloudgame.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The scenes' calls and callbacks, with a stand-in open platform on the other end of the link. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private final ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
    /**
     * Holds one line per callback, in arrival order. Because assertions compare the whole list, an
     * extra or reordered callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Reassigned before every test by startInCloud.
     */
    private OpenPlatformServer openPlatform;

    @Before
    public void startInCloud() throws Exception {
        openPlatform = ByteCloudGameSdkTest.startInCloud();
    }

    /**
     * Returns the most recently recorded message. On an empty list get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static JSONObject last(List<JSONObject> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Builds a reply such as {"code":5,"message":"m5"}. Tests chain further puts onto it, since
     * JSONObject.put returns the same object.
     */
    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code).put("message", "m" + code);
    }

    @Test
    public void gameSceneAsksWhatTheClientSupportsAndExits() throws Exception {
        GameScene game = sdk.getScene(GameScene.class);
        List<Set<String>> support = new ArrayList<>();
        // The client lists only "exit", yet the callback gets exit, login and payment, so the
        // scene adds login and payment to whatever the client reports.
        openPlatform.answers.put("check_version", code(0).put("supported_list", new JSONArray().put("exit")));
        game.checkSupportList(support::add);
        waitFor(() -> support.size() == 1);
        assertEquals(Set.of("exit", "login", "payment"), support.get(0));

        List<Integer> exits = new ArrayList<>();
        // An ack with code 5 ends the exit at once with that code. With code 0, the callback waits
        // for a later cloud_info_transmit_result push whose func_name is exit.
        openPlatform.answers.put("cloud_info_transmit", code(5));
        game.exitCloud(result -> exits.add(result.code));
        waitFor(() -> exits.size() == 1);
        openPlatform.answers.put("cloud_info_transmit", code(0));
        game.exitCloud(result -> exits.add(result.code));
        // Waits on the sent count rather than on exits, because the accepted exit gives no
        // callback until the push below.
        waitFor(() -> sent(openPlatform, "cloud_info_transmit").size() == 2);
        assertEquals("exit", last(sent(openPlatform, "cloud_info_transmit")).getJSONObject("comm").getString("func_name"));
        openPlatform.push("cloud_info_transmit_result", Map.of("code", 0), Map.of("func_name", "exit"));
        waitFor(() -> exits.size() == 2);
        assertEquals("a refusal ends at its ack, an accepted exit at its result", List.of(5, 0), exits);
    }

    @Test
    public void adsAreRequestedAndTheirWatchResultsMapped() throws Exception {
        AdScene ad = sdk.getScene(AdScene.class);
        ad.setSceneListener(new AdScene.AdListener() {
            public void onRequestAdResult(Result result, Map<String, Object> extra) {
                events.add("request " + result.code + " " + extra.get("slot"));
            }

            public void onWatchAdResult(Result result, Map<String, Object> extra) {
                events.add("watch " + result.code);
            }
        });
        // No answer is set for this command, yet the listener receives code 0 with the slot echoed
        // back in extra.
        ad.requestAd(Collections.singletonMap("slot", "s1"));
        waitFor(() -> events.size() == 1);
        // An ad_result of 101 is reported as Result.AD_WATCH_COMPLETE, while any other value, here
        // 7, passes through unchanged as the code.
        openPlatform.push("cloud_ad_display_result", Map.of("ad_result", 101), null);
        openPlatform.push("cloud_ad_display_result", Map.of("ad_result", 7, "ad_message", "x"), null);
        waitFor(() -> events.size() == 3);
        assertEquals(List.of("request 0 s1", "watch " + Result.AD_WATCH_COMPLETE.code, "watch 7"), events);
    }

    @Test
    public void payOrdersAreCheckedPaidWithAPickedCouponAndClientPayResultsMapped() throws Exception {
        PayScene pay = sdk.getScene(PayScene.class);
        pay.setSceneListener(new PayScene.SceneListener() {
            public void onSendPayOrderResult(Result result, String orderId) {
                events.add("send " + result.code + " " + orderId);
            }

            public void onClientPayResult(Result result, String orderId) {
                events.add("paid " + result.code + " " + orderId);
            }
        });
        // An empty order id fails on the device with EMPTY_ORDER_INFO and an empty orderId, as the
        // first expected event "send <code> " shows.
        pay.sendPayOrder(new PayOrder("", 100));

        // The player holds a coupon for orders from 20 yuan: the picker offers it and the order goes with it.
        openPlatform.coupons.put("t-1", List.of(new JSONObject().put("coupon_id", "c1").put("coupon_name", "10 off")
                .put("amount", 1000).put("threshold", 2000).put("valid_days", 3).put("coupon_type", 1)));
        // An activity is set up before the coupon order so that the picker popup can be shown. The
        // popup is then found as the application's latest PopupWindow.
        Robolectric.buildActivity(Activity.class).setup();
        // 3000 is above the coupon's threshold of 2000, which the comment above calls 20 yuan, so
        // amounts are in hundredths of a yuan and c1 is offered.
        pay.sendPayOrder(new PayOrder("o-1", 3000));
        // A one-element array lets the lambda store the popup it finds, since a lambda can only
        // capture effectively final locals.
        PopupWindow[] picker = new PopupWindow[1];
        waitFor(() -> (picker[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        // Pressing pay in the picker sends cloud_pay with the picked coupon_id in its extra.
        picker[0].getContentView().findViewById(R.id.coupon_dialog_button_pay).performClick();
        waitFor(() -> sent(openPlatform, "cloud_pay").size() == 1);
        assertEquals("c1", sent(openPlatform, "cloud_pay").get(0).getJSONObject("extra").getString("coupon_id"));

        // Client pay results arrive as cloud_pay_notify pushes. A pay_result of 0 passes through,
        // while Result.CANCEL becomes Result.PAY_CANCEL in onClientPayResult.
        openPlatform.push("cloud_pay_notify", Map.of("pay_result", 0, "order_id", "o-1"), null);
        openPlatform.push("cloud_pay_notify", Map.of("pay_result", Result.CANCEL.code, "order_id", "o-2"), null);
        // Four events so far: the empty-order failure, the o-1 send, and the two paid results.
        waitFor(() -> events.size() == 4);

        // The cloud blocks a minor's order: its tips show, and their button gives the order the block's code.
        openPlatform.coupons.clear();
        // The refusal's message is itself a JSON string with title, content and code, which the
        // scene reads to fill the tips dialog.
        openPlatform.answers.put("cloud_pay", new JSONObject().put("code", 5031).put("message",
                new JSONObject().put("title", "Limit").put("content", "No more today").put("code", 5031).toString()));
        pay.sendPayOrder(new PayOrder("o-3", 500));
        Dialog[] tips = new Dialog[1];
        waitFor(() -> (tips[0] = ShadowDialog.getLatestDialog()) != null && tips[0].isShowing());
        // The send callback for o-3 comes only from this click, and it arrives before the click
        // returns, carrying 5031.
        tips[0].findViewById(R.id.dg_tip_btn).performClick();
        assertEquals(List.of("send " + Result.EMPTY_ORDER_INFO.code + " ", "send 0 o-1", "paid 0 o-1",
                "paid " + Result.PAY_CANCEL.code + " o-2", "send 5031 o-3"), events);
    }

    @Test
    public void customMessagesGoBothWays() throws Exception {
        MessageScene message = sdk.getScene(MessageScene.class);
        message.setSceneListener(new MessageScene.SceneListener() {
            public void onReceive(String text, String messageId) {
                events.add("got " + text);
            }

            public void onSendResult(int code, String messageId) {
                events.add("sent " + code);
            }
        });
        // The returned id is the seq of the outgoing cloud_info_transmit, so a send can be matched
        // with its onSendResult.
        String id = message.sendCloudGameMessage("hello");
        waitFor(() -> events.size() == 1);
        assertEquals(id, last(sent(openPlatform, "cloud_info_transmit")).getString("seq"));
        // An incoming custom message is a cloud_info_transmit push with func_name custom. Its
        // custom_msg.content is the text passed to onReceive.
        openPlatform.push("cloud_info_transmit", Map.of("custom_msg", Map.of("content", "hi game")), Map.of("func_name", "custom"));
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("sent 0", "got hi game"), events);
    }

    @Test
    public void socialScenesReportTheCloudsAnswers() throws Exception {
        // Every answer is set before any call, because the calls below run with no waits between
        // them. The share scene also goes over cloud_info_transmit, which is why its callback
        // carries code 2.
        openPlatform.answers.put("check_follow", code(0).put("is_followed", true));
        openPlatform.answers.put("cloud_follow", code(8));
        openPlatform.answers.put("cloud_join_group", code(4));
        openPlatform.answers.put("cloud_game_room_invite", code(9));
        openPlatform.answers.put("cloud_game_room_user_heartbeat", code(0).put("expire_time", 60));
        openPlatform.answers.put("cloud_info_transmit", code(2));
        openPlatform.answers.put("cloud_download_app", code(6));
        FollowScene follow = sdk.getScene(FollowScene.class);
        Boolean[] followed = new Boolean[1];
        // Only entries added after the current size are examined, so earlier reports don't matter.
        List<JSONObject> reports = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        int before = reports.size();
        follow.checkFollowHostUser(b -> followed[0] = b);
        // Read without waiting, so checkFollowHostUser reports to the monitor before its reply
        // arrives. The report carries the API name and the token t-1.
        JSONObject reported = reports.get(before);
        assertEquals("checkFollowHostUser", reported.getJSONObject("category").getString("api"));
        assertEquals("t-1", reported.getJSONObject("category").getString("token"));
        waitFor(() -> followed[0] != null);
        assertEquals(Boolean.TRUE, followed[0]);
        // With answer code 8, followHostUser reports isFollow false even though the check above
        // said followed.
        follow.setSceneListener((FollowScene.SceneListener) (result, isFollow) -> events.add("follow " + result.code + " " + isFollow));
        follow.followHostUser();

        GroupScene group = sdk.getScene(GroupScene.class);
        group.setSceneListener((GroupScene.SceneListener) result -> events.add("join " + result.code));
        group.joinGroup();

        GameRoomScene room = sdk.getScene(GameRoomScene.class);
        room.setSceneListener(new GameRoomScene.SceneListener() {
            public void onInviteResult(Result result) {
                events.add("invite " + result.code);
            }

            public void onGameStateResult(Result result, int expireTime) {
                events.add("state " + result.code + " " + expireTime);
            }
        });
        room.invite("room-2", "seat 1");
        // The heartbeat answer's expire_time of 60 becomes the expireTime in onGameStateResult.
        room.reportGameState();

        ShareScene share = sdk.getScene(ShareScene.class);
        share.setSceneListener((ShareScene.SceneListener) result -> events.add("share " + result.code));
        share.share();

        PushScene push = sdk.getScene(PushScene.class);
        push.setSceneListener((PushScene.SceneListener) (result, request) ->
                events.add("push " + result.code + " " + (request == null ? null : request.getDownloadId())));
        // Goes out as cloud_download_app. The request passed in comes back to the listener, so its
        // download id shows in the event.
        push.push(new DownloadRequest("app-9"));
        // Six calls, six callbacks, and the assertion expects them in call order.
        waitFor(() -> events.size() == 6);
        assertEquals(List.of("follow 8 false", "join 4", "invite 9", "state 0 60", "share 2", "push 6 app-9"), events);
        assertNotNull(room.getInvitedInfo());
    }
}
