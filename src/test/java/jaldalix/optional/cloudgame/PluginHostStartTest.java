/*
 * Starts the plug-in through HostFramework.init, both inside and outside the cloud, and checks
 * what each path leaves behind: the result message, coreData flags, AppLog header fields, commands
 * sent over the websocket channel, and what the services read from the session. The static helpers
 * startHost, startInCloudWithServer and cloudExtra are shared with the other plug-in tests. They
 * bind the message service only for the cloud case, wait for init's single callback, and log out
 * afterwards. setUp resets MessageService and installs a fresh host before each test.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.ttgame.tob.framework.host.HostFramework;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameInnerService;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig;
import jaldalix.optional.cloudgame.stub.CloudGameServer;
import jaldalix.optional.cloudgame.stub.MessageService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The plug-in's start through the stand-in host framework: onPrepare, the init interceptor, onInit. */
@RunWith(RobolectricTestRunner.class)
public class PluginHostStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HostFramework host;

    @Before
    public void setUp() {
        // MessageService keeps its extra and room info in static fields, so it is reset before a
        // new host is installed.
        MessageService.reset();
        host = HostFramework.install(app);
        // app-7 is the id the cloud scene config and the login form are later expected to carry.
        host.coreData.config.appId = "app-7";
    }

    /** Starts the host as a game would, in the cloud (the stand-in message service bound) or not. */
    static List<String> startHost(HostFramework host, boolean inCloud, JSONObject extra) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Outside the cloud the message service is never registered and extra is never read, so
        // callers may pass null.
        if (inCloud) {
            MessageChannelTest.registerMessageService(app);
            // The extra is the session JSON the plug-in reads; room info supplies the room_id
            // header.
            MessageService.extra = extra.toString();
            MessageService.roomInfo = "{\"rtc_room_id\":\"room-1\"}";
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        // init calls back once with a flag and a message, which are joined into a string such as
        // "true success".
        host.init(activity, (success, message) -> results.add(success + " " + message));
        await(() -> results.size() == 1);
        // Idling delivers the messages queued during init before the logout below runs.
        MessageChannelTest.idle();
        // the plug-in's session lives as long as the process: each test starts logged out
        ServiceManager.getService(ICloudGameService.class).logoutByGameAccount((code, message, data) -> { });
        return results;
    }

    /** Points the host's cloudDomain at a new cloud-game server, then starts the host in the cloud. */
    static CloudGameServer startInCloudWithServer(HostFramework host) throws Exception {
        // Each call starts a new server that the caller owns and must stop, as PluginInCloudTest
        // does after each test.
        CloudGameServer server = CloudGameServer.start();
        // The cloud domain is set before the host starts, so the plug-in's requests reach this
        // server.
        NetworkSettingsConfig.getInstance().setCloudDomain(server.url());
        startHost(host, true, cloudExtra());
        return server;
    }

    static JSONObject cloudExtra() throws Exception {
        // The login tests expect package_name com.example.game, the part of game_id before ###,
        // and sub_channel cloud_test is what sets the cloud-test flag.
        return new JSONObject().put("token", "t-1").put("game_id", "com.example.game###2").put("client_device_platform", "android")
                .put("sub_channel", "cloud_test").put("cloud_device_id", "d-1").put("log_id", "l-1")
                .put("cpExtra", "cp-1").put("launch_scene", "feed").put("gamecp_action_id", "a-1")
                .put("device_info", new JSONObject().put("ua", "UA/1").put("device_model", "M-1").put("res", "1080x1920"))
                .put("cg_log_extra", new JSONObject().put("cg_gameid", "cg-9").put("click_id_nature", "n-1").put("ad_channel", "ad-1"));
    }

    @Test
    public void outsideTheCloudTheInterceptorLetsTheHostGoOn() throws Exception {
        List<String> results = startHost(host, false, null);

        // The interceptor still reports true, with its not-in-cloud message, so the host goes on.
        assertEquals("true not running in cloud", results.get(0));
        ICloudGameService service = ServiceManager.getService(ICloudGameService.class);
        assertFalse(service.isRunningCloud());
        assertFalse(host.coreData.runningCloud);
        // onPrepare runs on either path, so the uuid header exists even outside the cloud.
        assertNotNull("onPrepare sets the session's uuid header", host.appLog.header.get("cg_uuid"));
        assertTrue("nothing is sent to the cloud side", host.ws.channel.sent.isEmpty());
        assertTrue(host.coreData.logsOf("osdk_cg_init").isEmpty());
        // Outside the cloud the launch scene falls back to mobile, and device info returns a
        // message instead of data.
        assertEquals("mobile", service.getCloudGameLaunchScene());
        assertEquals("{\"msg\":\"非云游戏环境不支持调用当前接口\"}", service.getDeviceInfo());
    }

    @Test
    public void inTheCloudTheSceneInitsAndThePluginReadsTheSession() throws Exception {
        List<String> results = startHost(host, true, cloudExtra());

        assertEquals("true success", results.get(0));
        assertTrue(host.coreData.runningCloud);
        assertTrue("a sub-channel with test marks a cloud test", host.coreData.cloudTest);
        assertEquals("the cloud scene gets the host's app id", "app-7", ByteCloudGameSdk.inst().getSdkConfig().getAppId());
        List<JSONObject> init = host.coreData.logsOf("osdk_cg_init");
        // Two init stages are logged in this order, and the second one, initCloudScene, reports
        // status true.
        assertEquals(List.of("initEnv", "initCloudScene"), List.of(init.get(0).getString("stage"), init.get(1).getString("stage")));
        assertEquals("true", init.get(1).getString("status"));

        // Over the open-platform link the cloud side hears realInit's commercialize request (the host
        // runs onInit as soon as the interceptor answers) and then the interceptor's init notice.
        List<String> actions = new ArrayList<>();
        // Only cloud_info_transmit commands carry custom messages; their content is a JSON string
        // whose action names the message.
        for (JSONObject cmd : host.ws.channel.sentJson()) {
            if ("cloud_info_transmit".equals(cmd.optString("inst"))) {
                actions.add(new JSONObject(cmd.getJSONObject("extra").getJSONObject("custom_msg").getString("content")).getString("action"));
            }
        }
        assertEquals(List.of("commercialize", "init_from_gameCPSDK"), actions);

        // realInit read the session into the AppLog header.
        assertEquals(1, host.appLog.header.get("is_cloud_game"));
        assertEquals("feed", host.appLog.header.get("cg_launch_scene"));
        assertEquals("a-1", host.appLog.header.get("cg_action_id"));
        assertEquals("M-1", host.appLog.header.get("cg_host_device_model"));
        // room_id comes from MessageService.roomInfo, while the other header fields come from the
        // extra and its device_info.
        assertEquals("room-1", host.appLog.header.get("room_id"));

        // The environment getters and the inner service's extra.
        ICloudGameService service = ServiceManager.getService(ICloudGameService.class);
        assertTrue(service.isRunningCloud());
        assertEquals("cp-1", service.getCpExtra());
        assertEquals("feed", service.getCloudGameLaunchScene());
        // The risk info's action_id is the extra's gamecp_action_id.
        JSONObject risk = new JSONObject(service.getRiskControlInfo());
        assertTrue(risk.getBoolean("is_cloud_env"));
        assertEquals("a-1", risk.getString("action_id"));
        ICloudGameInnerService inner = ServiceManager.getService(ICloudGameInnerService.class);
        // The inner service serves top-level extra keys and cg_log_extra keys alike, and renames
        // gamecp_action_id to action_id.
        assertEquals("a-1", inner.getExtra("action_id"));
        assertEquals("cg-9", inner.getExtra("cg_gameid"));
        assertEquals("n-1", inner.getExtra("click_id_nature"));
        assertEquals("cp-1", inner.getExtra("cpExtra"));
        // In the cloud but not logged in, device info returns the logged-out message.
        assertEquals("{\"msg\":\"用户未登录\"}", service.getDeviceInfo());
    }
}
