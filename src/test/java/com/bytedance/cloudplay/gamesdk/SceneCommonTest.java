/*
 * Tests SceneCommon's upkeep of the link to a stub open platform. On the first connection it
 * reports the version and sends one heartbeat, whose ack sets the interval of the next beat. It
 * also retries host-online queries and reports coupon notices to the monitor. start() resets
 * connectCount before startInCloud so that start makes the first connection again. The test uses
 * runClockUntil to move the main looper's fake clock, and roundTrip to wait until earlier link
 * traffic has been handled.
 */
package com.bytedance.cloudplay.gamesdk;

import static com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The link's upkeep: version report and heartbeat once connected, host-online queries, coupon notices. */
@RunWith(RobolectricTestRunner.class)
public class SceneCommonTest {
    private OpenPlatformServer openPlatform;
    private SceneCommon common;

    @Before
    public void start() throws Exception {
        common = ByteCloudGameSdk.inst().getScene(SceneCommon.class);
        // The scene outlives the SDK's inits in this process: make this the first connection again.
        Field connectCount = SceneCommon.class.getDeclaredField("connectCount");
        connectCount.setAccessible(true);
        connectCount.setInt(common, 0);
        // The heartbeat switch turns beats on, and the app id and version are what the version
        // report must carry.
        openPlatform = ByteCloudGameSdkTest.startInCloud(new JSONObject().put("heartbeat_switch", true)
                .put("client_app_id", "1128").put("client_app_version", "28500000")
                .put("network_detect_times", 2).put("network_detect_gap", 10));
    }

    private List<JSONObject> sent(String inst) {
        return ByteCloudGameSdkTest.sent(openPlatform, inst);
    }

    private JSONObject last(String inst) {
        List<JSONObject> found = sent(inst);
        return found.get(found.size() - 1);
    }

    private static JSONObject code(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** A round trip on the link: all the open platform sent before it has been handled. */
    private static void roundTrip() throws InterruptedException {
        // An array lets the lambda set the flag.
        boolean[] back = new boolean[1];
        // The reply to getGameExtra comes back after anything the open platform sent before it.
        ByteCloudGameSdk.inst().getGameExtra(json -> back[0] = true);
        waitFor(() -> back[0]);
    }

    /** Runs the fake clock in steps of 100 ms until done; returns the seconds it ran. */
    private static double runClockUntil(BooleanSupplier done) throws InterruptedException {
        // At most 1000 steps, 100 s of fake time; steps / 10.0 gives seconds, e.g. 300 steps
        // return 30.0.
        for (int steps = 0; steps < 1000; steps++) {
            if (done.getAsBoolean()) {
                return steps / 10.0;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets other threads handle what the advanced clock released.
            Thread.sleep(5);
        }
        throw new AssertionError("not done");
    }

    @Test
    public void onceConnectedTheVersionIsReportedAndTheHeartbeatKeepsTime() throws Exception {
        // The first connection reports the version and beats once; no interval in the ack: no more beats.
        waitFor(() -> sent("cloud_user_heartbeat").size() == 1);
        JSONObject report = last("cloud_version_report").getJSONObject("extra");
        assertEquals(1128, report.getInt("app_id"));
        assertEquals("28500000", report.getString("app_version"));

        // After the close, a second upgrade and a live connection mean the link is back.
        openPlatform.closeConnections(1001, "going away");
        runClockUntil(() -> openPlatform.upgrades.size() == 2 && WsChannelManager.inst().isConnected());
        roundTrip();
        assertEquals("only the first connection reports", 1, sent("cloud_version_report").size());
        assertEquals(1, sent("cloud_user_heartbeat").size());

        // An ack carrying query_interval 30 schedules a beat 30 s later; the next ack carries 0,
        // which schedules none.
        openPlatform.answers.put("cloud_user_heartbeat", code(0, "").put("query_interval", 30));
        common.startHeartBeat();
        roundTrip();
        openPlatform.answers.put("cloud_user_heartbeat", code(0, "").put("query_interval", 0));
        double waited = runClockUntil(() -> sent("cloud_user_heartbeat").size() == 3);
        // The 100 ms steps allow some lag, so anywhere from 30 up to 35 s is accepted.
        assertTrue("the next beat after 30 s, not " + waited, waited >= 30 && waited < 35);
        // Sixty fake seconds, twice the last interval, without a fourth beat.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(5);
        }
        assertEquals("no interval stops the heartbeat", 3, sent("cloud_user_heartbeat").size());
    }

    @Test
    public void hostOnlineIsAskedAgainUpToTheMaxAndCouponNoticesReported() throws Exception {
        List<Boolean> online = new ArrayList<>();
        // Answering NOT_ONLINE keeps the scene asking until the retries run out, then it reports
        // false once.
        openPlatform.answers.put("cloud_info_transmit", code(Result.NOT_ONLINE.code, "offline"));
        common.queryHostOnline(online::add);
        runClockUntil(() -> online.size() == 1);
        assertEquals(List.of(false), online);
        assertEquals("the first ask and two retries", 3, sent("cloud_info_transmit").size());
        // query_times counts the retries, so the last of three asks carries 2.
        assertEquals(2, last("cloud_info_transmit").getJSONObject("extra").getInt("query_times"));
        // A zero code answers true on the first ask, with no clock needed.
        openPlatform.answers.put("cloud_info_transmit", code(0, ""));
        common.queryHostOnline(online::add);
        waitFor(() -> online.size() == 2);
        assertEquals(List.of(false, true), online);

        openPlatform.answers.put("cloud_info_transmit", code(4, "no coupon"));
        common.notifyReceiveCoupon();
        List<JSONObject> reported = SDKMonitorUtils.getInstance("YOUR_APM_AID").reported;
        // The newest report is checked because the notice is reported only after the link's answer
        // arrives.
        waitFor(() -> "gamesdk_notify_receive_coupon_result".equals(reported.get(reported.size() - 1).optString("service")));
        // The answer's code is reported under the category's code.
        assertEquals(4, reported.get(reported.size() - 1).getJSONObject("category").getInt("code"));
    }
}
