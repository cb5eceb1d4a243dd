package com.bytedance.cloudplay.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.ConnectionState;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManagerTest.FakeProxy;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The link's upkeep: version report and heartbeat once connected, host-online queries, coupon notices. */
@RunWith(RobolectricTestRunner.class)
public class SceneCommonTest {
    private FakeProxy openPlatform;
    private SceneCommon common;

    @Before
    public void start() throws Exception {
        openPlatform = ByteCloudGameSdkTest.startInCloud(new JSONObject().put("heartbeat_switch", true)
                .put("client_app_id", "1128").put("client_app_version", "28500000")
                .put("network_detect_times", 2).put("network_detect_gap", 10));
        common = SceneUtils.getScene(SceneCommon.class);
        // The scene outlives the SDK's inits in this process: make this the first connection again.
        Field connectCount = SceneCommon.class.getDeclaredField("connectCount");
        connectCount.setAccessible(true);
        connectCount.setInt(common, 0);
    }

    private List<JSONObject> sent(String inst) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < openPlatform.sent.size(); i++) {
            JSONObject cmd = new JSONObject(openPlatform.payload(i));
            if (inst.equals(cmd.optString("inst"))) {
                found.add(cmd);
            }
        }
        return found;
    }

    private JSONObject last(String inst) throws Exception {
        List<JSONObject> found = sent(inst);
        return found.get(found.size() - 1);
    }

    private void ack(JSONObject req, int code, String key, Object value) throws Exception {
        openPlatform.push(2, new JSONObject().put("req", req).put("extra", new JSONObject().put("code", code).put(key, value)).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void onceConnectedTheVersionIsReportedAndTheHeartbeatKeepsTime() throws Exception {
        openPlatform.receiver.onReceiveConnectEvent(ConnectionState.CONNECTED, null);
        openPlatform.receiver.onReceiveConnectEvent(ConnectionState.CONNECTED, null);
        idle(0);
        assertEquals("only the first connection reports", 1, sent("cloud_version_report").size());
        JSONObject report = last("cloud_version_report").getJSONObject("extra");
        assertEquals(1128, report.getInt("app_id"));
        assertEquals("28500000", report.getString("app_version"));
        assertEquals(1, sent("cloud_user_heartbeat").size());
        ack(last("cloud_user_heartbeat"), 0, "query_interval", 30);
        idle(29);
        assertEquals(1, sent("cloud_user_heartbeat").size());
        idle(1);
        assertEquals(2, sent("cloud_user_heartbeat").size());
        ack(last("cloud_user_heartbeat"), 0, "query_interval", 0);
        idle(60);
        assertEquals("no interval stops the heartbeat", 2, sent("cloud_user_heartbeat").size());
    }

    @Test
    public void hostOnlineIsAskedAgainUpToTheMaxAndCouponNoticesReported() throws Exception {
        List<Boolean> online = new ArrayList<>();
        common.queryHostOnline(online::add);
        for (int i = 0; i < 3; i++) {
            ack(last("cloud_info_transmit"), Result.NOT_ONLINE.code, "message", "offline");
            idle(1);
        }
        assertEquals(List.of(false), online);
        assertEquals("the first ask and two retries", 3, sent("cloud_info_transmit").size());
        assertEquals(2, last("cloud_info_transmit").getJSONObject("extra").getInt("query_times"));
        common.queryHostOnline(online::add);
        ack(last("cloud_info_transmit"), Result.NOT_ONLINE.code, "message", "offline");
        idle(1);
        ack(last("cloud_info_transmit"), 0, "message", "");
        assertEquals(List.of(false, true), online);

        common.notifyReceiveCoupon();
        JSONObject notice = last("cloud_info_transmit");
        assertEquals("notify_receive_coupon", notice.getJSONObject("comm").getString("func_name"));
        ack(notice, 4, "message", "no coupon");
        List<JSONObject> reported = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        JSONObject result = reported.get(reported.size() - 1);
        assertEquals("gamesdk_notify_receive_coupon_result", result.getString("service"));
        assertEquals(4, result.getJSONObject("category").getInt("code"));
    }
}
