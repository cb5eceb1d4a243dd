package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManagerTest.FakeProxy;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The scenes' calls and callbacks, with a stand-in open platform on the other end of the link. */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest {
    private final ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
    private final List<String> events = new ArrayList<>();
    private FakeProxy openPlatform;
    private int pushed;

    @Before
    public void startInCloud() throws Exception {
        openPlatform = ByteCloudGameSdkTest.startInCloud();
    }

    /** The last command the SDK sent with this instruction. */
    private JSONObject sent(String inst) throws Exception {
        for (int i = openPlatform.sent.size() - 1; i >= 0; i--) {
            JSONObject cmd = new JSONObject(openPlatform.payload(i));
            if (inst.equals(cmd.optString("inst"))) {
                return cmd;
            }
        }
        fail("nothing sent as " + inst);
        return null;
    }

    private void ack(JSONObject req, JSONObject extra) throws Exception {
        openPlatform.push(2, new JSONObject().put("req", req).put("extra", extra).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(String inst, JSONObject comm, JSONObject extra) throws Exception {
        openPlatform.push(1, new JSONObject().put("seq", "p-" + ++pushed).put("event", "open").put("inst", inst)
                .put("comm", comm).put("extra", extra).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject code(int code) throws Exception {
        return new JSONObject().put("code", code).put("message", "m" + code);
    }

    @Test
    public void gameSceneAsksWhatTheClientSupportsAndExits() throws Exception {
        GameScene game = sdk.getScene(GameScene.class);
        List<Set<String>> support = new ArrayList<>();
        game.checkSupportList(support::add);
        ack(sent("check_version"), code(0).put("supported_list", new JSONArray().put("exit")));
        assertEquals(Set.of("exit", "login", "payment"), support.get(0));

        List<Result> exits = new ArrayList<>();
        game.exitCloud(exits::add);
        JSONObject exit = sent("cloud_info_transmit");
        assertEquals("exit", exit.getJSONObject("comm").getString("func_name"));
        ack(exit, code(0));
        assertEquals("an accepted exit waits for its result", 0, exits.size());
        push("cloud_info_transmit_result", new JSONObject().put("func_name", "exit"), code(3));
        assertEquals(3, exits.get(0).code);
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
        ad.requestAd(Collections.singletonMap("slot", "s1"));
        ack(sent("cloud_ad_display"), code(0));
        push("cloud_ad_display_result", new JSONObject(), new JSONObject().put("ad_result", 101));
        push("cloud_ad_display_result", new JSONObject(), new JSONObject().put("ad_result", 7).put("ad_message", "x"));
        assertEquals(List.of("request 0 s1", "watch " + Result.AD_WATCH_COMPLETE.code, "watch 7"), events);
    }

    @Test
    public void payOrdersAreCheckedAndClientPayResultsMapped() throws Exception {
        PayScene pay = sdk.getScene(PayScene.class);
        pay.setSceneListener(new PayScene.SceneListener() {
            public void onSendPayOrderResult(Result result, String orderId) {
                events.add("send " + result.code + " " + orderId);
            }

            public void onClientPayResult(Result result, String orderId) {
                events.add("paid " + result.code + " " + orderId);
            }
        });
        pay.sendPayOrder(new PayOrder("", 100));
        push("cloud_pay_notify", new JSONObject(), new JSONObject().put("pay_result", 0).put("order_id", "o-1"));
        push("cloud_pay_notify", new JSONObject(), new JSONObject().put("pay_result", Result.CANCEL.code).put("order_id", "o-2"));
        assertEquals(List.of("send " + Result.EMPTY_ORDER_INFO.code + " ", "paid 0 o-1",
                "paid " + Result.PAY_CANCEL.code + " o-2"), events);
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
        String id = message.sendCloudGameMessage("hello");
        JSONObject req = sent("cloud_info_transmit");
        assertEquals(id, req.getString("seq"));
        ack(req, code(0));
        push("cloud_info_transmit", new JSONObject().put("func_name", "custom"),
                new JSONObject().put("custom_msg", new JSONObject().put("content", "hi game")));
        assertEquals(List.of("sent 0", "got hi game"), events);
    }

    @Test
    public void socialScenesReportTheCloudsAnswers() throws Exception {
        FollowScene follow = sdk.getScene(FollowScene.class);
        Boolean[] followed = new Boolean[1];
        List<JSONObject> reports = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        int before = reports.size();
        follow.checkFollowHostUser(b -> followed[0] = b);
        JSONObject reported = reports.get(before);
        assertEquals("checkFollowHostUser", reported.getJSONObject("category").getString("api"));
        assertEquals("t-1", reported.getJSONObject("category").getString("token"));
        ack(sent("check_follow"), code(0).put("is_followed", true));
        assertEquals(Boolean.TRUE, followed[0]);

        GroupScene group = sdk.getScene(GroupScene.class);
        group.setSceneListener((GroupScene.SceneListener) result -> events.add("join " + result.code));
        group.joinGroup();
        ack(sent("cloud_join_group"), code(4));

        GameRoomScene room = sdk.getScene(GameRoomScene.class);
        room.setSceneListener(new GameRoomScene.SceneListener() {
            public void onInviteResult(Result result) {
                events.add("invite " + result.code);
            }

            public void onGameStateResult(Result result, int expireTime) {
                events.add("state " + result.code + " " + expireTime);
            }
        });
        room.reportGameState();
        ack(sent("cloud_game_room_user_heartbeat"), code(0).put("expire_time", 60));

        ShareScene share = sdk.getScene(ShareScene.class);
        share.setSceneListener((ShareScene.SceneListener) result -> events.add("share " + result.code));
        share.share();
        ack(sent("cloud_info_transmit"), code(2));

        PushScene push = sdk.getScene(PushScene.class);
        push.setSceneListener((PushScene.SceneListener) (result, request) ->
                events.add("push " + result.code + " " + (request == null ? null : request.getDownloadId())));
        push.push(new DownloadRequest("app-9"));
        ack(sent("cloud_download_app"), code(6));
        assertEquals(List.of("join 4", "state 0 60", "share 2", "push 6 app-9"), events);
        assertNotNull(room.getInvitedInfo());
    }
}
