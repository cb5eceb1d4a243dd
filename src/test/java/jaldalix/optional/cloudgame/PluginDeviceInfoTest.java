/*
 * Exercises the plug-in's device-info getters on a host started in the cloud by PluginInCloudTest.
 * The plain getter merges session values with those the client pushes in a commercialize message,
 * once settings enable it. The encrypted getter fetches from the server and reports through a
 * callback that records every outcome as a string, in call order. The last test checks that
 * requests sent through the host's HTTP service carry the access token unless their URL is on the
 * configured black list.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static jaldalix.optional.cloudgame.PluginLoginTest.logIn;
import static jaldalix.optional.cloudgame.PluginPayAndMessageTest.pushClientMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;

import jaldalix.optional.cloudgame.stub.CloudGameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Device info (plain and encrypted) and the access token on the host's requests. */
@RunWith(RobolectricTestRunner.class)
public class PluginDeviceInfoTest extends PluginInCloudTest {
    /**
     * Every callback call appends exactly one entry, the success payload or the failure code as
     * text, so tests can check outcomes by index.
     */
    private final List<String> results = new ArrayList<>();
    private final CloudGameCallback<String> callback = new CloudGameCallback<String>() {
        public void onSuccess(String result) {
            results.add(result);
        }

        public void onFail(int code, String message) {
            // Concatenating with an empty string turns the code into its decimal text, such as -2.
            results.add("" + code);
        }
    };

    @Test
    public void deviceInfoComesFromTheSessionAndTheClient() throws Exception {
        logIn(host, server, service);
        // The user is logged in, but settings have not enabled device info yet, so the getter
        // returns a JSON message instead of data.
        assertEquals("{\"msg\":\"无权限\"}", service.getDeviceInfo());

        SettingsJsonParser.putSettings("cloud_device_info_config", "{\"device_info_enable\":true}");
        // The data is nested twice: body is a JSON string, and its data field is itself a JSON
        // string holding did, ua and oaid.
        pushClientMessage(host, new JSONObject().put("action", "gamecp_custom").put("body", new JSONObject()
                .put("type", "commercialize").put("data", "{\"did\":\"did-1\",\"ua\":\"UA/2\",\"oaid\":\"o-1\"}")
                .toString()).toString());
        MessageChannelTest.idle();
        JSONObject info = new JSONObject(service.getDeviceInfo());
        // res comes from the session's device_info, which is 1080x1920 in cloudExtra; did, ua and
        // oaid come from the client message.
        assertEquals("1080x1920", info.getString("res"));
        assertEquals("did-1", info.getString("did"));
        assertEquals("UA/2", info.getString("ua"));
        assertEquals("o-1", info.getString("oaid"));
        assertEquals("the session's ad channel", "ad-1", info.getString("ad_channel"));
    }

    @Test
    public void encryptedDeviceInfoNeedsOmnichannelAndLogin() throws Exception {
        String path = "/osdk/commercialize/cloudgaming/device_info";
        // A reply whose ip is null, with none in the session, fails the fetch.
        server.deviceInfo = new JSONObject().put("ip", JSONObject.NULL);
        service.getEncryptDeviceInfo(callback);
        host.coreData.omnichannel = true;
        service.getEncryptDeviceInfo(callback);
        // The wait holds until both calls have reported, whatever path each one took.
        await(() -> results.size() == 2);
        server.deviceInfo = new JSONObject().put("res", "720x1280").put("did", "sd-1").put("encrypt_oaid", "eo-1");
        service.getEncryptDeviceInfo(callback);
        await(() -> results.size() == 3);
        // The codes follow call order: -2 before omnichannel is set, -4 for the reply with a null
        // ip, and -3 for a full reply while logged out.
        assertEquals(List.of("-2", "-4", "-3"), results);
        List<CloudGameServer.Request> asked = server.requestsTo(path);
        // Even the logged-out fetch sends the session's cloud token, which is t-1 from cloudExtra.
        assertEquals("asked with the session's token", "t-1", asked.get(asked.size() - 1).params.get("cloud_game_token"));

        logIn(host, server, service);
        service.getEncryptDeviceInfo(callback);
        // There is no await here, so the logged-in fetch must deliver its result before
        // getEncryptDeviceInfo returns, or get(3) throws.
        JSONObject info = new JSONObject(results.get(3));
        // The session's 1080x1920 beats the server's 720x1280, while did and encrypt_oaid still
        // come from the server reply.
        assertEquals("the session's own resolution wins", "1080x1920", info.getString("res"));
        assertEquals("sd-1", info.getString("did"));
        assertEquals("eo-1", info.getString("encrypt_oaid"));
    }

    @Test
    public void hostRequestsCarryTheAccessTokenOnceLoggedIn() throws Exception {
        String path = "/osdk/commercialize/cloudgaming/device_info";
        logIn(host, server, service);
        // get(0) is the login request itself, sent before any access token existed.
        assertNull("the login itself went without one", server.requestsTo("/osdk/account/cloudgaming/login").get(0).accessTokenHeader);
        // requests the plug-in makes through the host's HTTP service (the server has no device info)
        int before = server.requestsTo(path).size();
        // Counting from before ignores the requests already sent to this path, so each prefetch
        // should add exactly one.
        DeviceInfoProvider.INSTANCE.prefetchDeviceInfo();
        await(() -> server.requestsTo(path).size() == before + 1);
        // Black-listing the exact URL, server root plus path, makes the next request go out
        // without the token header.
        SettingsJsonParser.putSettings("cloudgame_token_config",
                new JSONObject().put("cloud_game_inject_black_url", new JSONArray().put(server.url() + path)).toString());
        DeviceInfoProvider.INSTANCE.prefetchDeviceInfo();
        await(() -> server.requestsTo(path).size() == before + 2);
        // Index before is the first prefetch, which carries at-1, the access token from logIn.
        assertEquals("at-1", server.requestsTo(path).get(before).accessTokenHeader);
        assertNull("a black-listed URL gets none", server.requestsTo(path).get(before + 1).accessTokenHeader);
    }
}
