/*
 * Covers anti-addiction: a login the server refuses with 101101 starts CloudGameHealthActivity,
 * and a minor's login starts polling the server's /health/update_time endpoint. The screen also
 * renders each rule type from its intent extras. The helpers build activities and idle the main
 * looper, log a minor in with a chosen poll interval, and wait for a poll by idling in a loop.
 * Settings written through SettingsJsonParser supply both the refusal text and the poll interval.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static jaldalix.optional.cloudgame.PluginLoginTest.answerAuth;
import static jaldalix.optional.cloudgame.PluginPayAndMessageTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity;

import jaldalix.optional.cloudgame.stub.CloudGameServer;
import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Anti-addiction: a login the minors' rules refuse opens the health screen, whose exit leaves the cloud. */
@RunWith(RobolectricTestRunner.class)
public class PluginHealthTest extends PluginInCloudTest {

    /**
     * setup takes the activity through create, start and resume, and idling afterwards lets posted
     * view work finish before the test reads any views.
     */
    private static CloudGameHealthActivity open(Intent intent) {
        CloudGameHealthActivity screen = Robolectric.buildActivity(CloudGameHealthActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * The id must name a TextView in the current layout, or the cast throws ClassCastException.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aRefusedLoginOpensTheHealthScreenAndItsExitLeavesTheCloud() throws Exception {
        // For token t-1 the server answers with 101101, which the callback receives as the code
        // with null data.
        server.refuse("t-1", 101101);
        SettingsJsonParser.putSettings("cloudgame_teamplay_config", "{\"cloudgame_login_fail\":\"come back at 8pm\"}");
        List<String> results = new ArrayList<>();
        ServiceManager.getService(ICloudGameService.class).login((code, message, data) -> results.add(code + " " + data));
        answerAuth(host, 0);
        await(() -> results.size() == 1);
        assertEquals("101101 null", results.get(0));

        // getNextStartedActivity removes the intent from the queue, so the test reads it once and
        // opens the screen itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudGameHealthActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(199, intent.getIntExtra("health_type", 0));
        CloudGameHealthActivity screen = open(intent);
        assertEquals("无法进入游戏", text(screen, R.id.tv_title));
        // The tip text is the cloudgame_login_fail value set above.
        assertEquals("come back at 8pm", text(screen, R.id.tv_tips));
        // With no screenOrientation in the host config the screen asks for sensor landscape; the
        // last test covers portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        screen.onBackPressed();
        // A plain Activity would finish on back, but this screen keeps running, so only the exit
        // button leaves.
        assertFalse("back is swallowed", screen.isFinishing());

        screen.findViewById(R.id.btn_exit).performClick();
        // The exit click is the last command on the channel: a cloud_info_transmit whose comm
        // func_name is exit.
        JSONObject exit = last(host.ws.channel.sentJson());
        assertEquals("cloud_info_transmit", exit.getString("inst"));
        assertEquals("exit", exit.getJSONObject("comm").getString("func_name"));
    }

    /** A minor logs in with polling every interval seconds against the server's health API. */
    private ICloudGameService logInMinor(int interval) throws Exception {
        // The health endpoint is reached through the GMS API domain, so that domain is pointed at
        // this server before login.
        NetworkSettingsConfig.getInstance().setGmsApiDomain(server.url());
        SettingsJsonParser.putSettings("cloudgame_teamplay_config", "{\"cloudgame_health_interval\":" + interval + "}");
        // need_anti_addiction marks the account as one whose play is polled; open-1 is the id the
        // poll sends.
        server.signIn("t-1", new JSONObject().put("access_token", "at-1").put("sdk_open_id", "open-1").put("need_anti_addiction", true));
        ICloudGameService service = ServiceManager.getService(ICloudGameService.class);
        List<Integer> codes = new ArrayList<>();
        service.login((code, message, data) -> codes.add(code));
        answerAuth(host, 0);
        // Only the login callback is awaited; polls follow later on their own timer.
        await(() -> codes.size() == 1);
        return service;
    }

    /** Waits up to 15 s: the first poll comes 10 s after login. */
    private static void awaitPoll(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s, and idling each round lets main-thread work such as
        // starting the remind screen run.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final check makes a timeout fail the test instead of returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private int polls() {
        return server.requestsTo("/health/update_time").size();
    }

    @Test
    public void playPastTheServersLimitOpensTheRemindScreen() throws Exception {
        // The poll reports a duration of 7200, which is above the server's 5400 limit, so the
        // reply opens the remind screen.
        server.playLimit = 5400;
        logInMinor(7200);
        awaitPoll(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        CloudGameServer.Request poll = server.requestsTo("/health/update_time").get(0);
        assertEquals("open-1", poll.params.get("open_id"));
        assertEquals("7200", poll.params.get("duration"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, intent.getIntExtra("health_type", 0));
        // The expected 1.5 equals the 5400-second limit expressed in hours.
        assertEquals("1.5", intent.getStringExtra("exit_time_node"));
    }

    @Test
    public void logoutStopsThePolling() throws Exception {
        // A 1 s interval makes polls frequent, so a stop that did not happen would show up during
        // the 2 s wait below.
        ICloudGameService service = logInMinor(1);
        awaitPoll(() -> polls() == 1);
        service.logoutByGameAccount((code, message, data) -> { });
        // This pause lets any poll already in flight arrive before the baseline count is taken.
        Thread.sleep(500);
        int polled = polls();
        Thread.sleep(2000);
        // No new poll within 2 s at a 1 s interval shows that logout cancelled the timer.
        assertEquals(polled, polls());
    }

    @Test
    public void theScreenTellsEachRule() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudGameHealthActivity.class);
        // Each case copies the base intent, so extras from one screen do not leak into the next.
        CloudGameHealthActivity remind = open(new Intent(intent).putExtra("health_type", 3).putExtra("exit_time_node", "1.5"));
        assertEquals("健康游戏提醒", text(remind, R.id.tv_title));
        assertTrue(text(remind, R.id.tv_tips), text(remind, R.id.tv_tips).contains("超过1.5小时"));
        CloudGameHealthActivity limit = open(new Intent(intent).putExtra("health_type", 4));
        assertTrue(text(limit, R.id.tv_tips).contains("20点-21点"));
        // The orientation is read from the host config when a screen opens, so changing it before
        // open yields sensor portrait.
        host.coreData.config.screenOrientation = "sensorPortrait";
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, open(intent).getRequestedOrientation());
    }
}
