/*
 * Runs three independent start-ups under Robolectric: a game initialising the SDK against a local
 * message service and open-platform server, the host framework loading the cloud-game plug-in, and
 * the channel service handing pushed frames to per-channel handlers. Every asynchronous result is
 * written by a callback into a one-element array or a concurrent list, and waitFor idles the main
 * looper until that slot is filled. registerCloudDevice has to run before anything binds to
 * MessageService, because it is what lets the package manager resolve the service's action.
 * MessageService.extra and roomInfo are static, so each test sets its own values before it starts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.common.wschannel.channel.WsChannelClient;
import com.bytedance.common.wschannel.client.WsChannelReceiver;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.server.WsChannelService;
import com.bytedance.ttgame.tob.framework.host.HostFramework;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import jaldalix.optional.cloudgame.ChannelCallbackDispatcher;
import jaldalix.optional.cloudgame.ChannelHandler;
import jaldalix.optional.cloudgame.ChannelRegistry;
import jaldalix.optional.cloudgame.ConnectEvent;
import jaldalix.optional.cloudgame.WsChannelManager;
import jaldalix.optional.cloudgame.WsChannelMsg;
import jaldalix.optional.cloudgame.WsMsgConverterFactory;
import jaldalix.optional.cloudgame.stub.MessageService;
import jaldalix.optional.cloudgame.stub.OpenPlatformServer;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The shortest starts: Robolectric hosts the Android code, and a game, the host game framework and
 * the channel SDK each make their first calls. Run it with {@code mvn -B -Pexample test}.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudGameExample {

    /**
     * The game's part: the stand-in message service plays the cloud device, the stand-in open
     * platform listens on this machine, and a game makes its first calls.
     */
    @Test
    public void gameStart() throws Exception {
        // The application Robolectric creates for this test; the SDK, the host framework and the
        // service lookups below all run against it.
        Application app = RuntimeEnvironment.getApplication();

        // The cloud device's message service, and what it tells the SDK about this session.
        registerCloudDevice(app);
        // The cloud open platform, on this machine.
        OpenPlatformServer openPlatform = OpenPlatformServer.start();
        // The answer the server gives for get_game_extra, an object with code 0 and level 3; the
        // getGameExtra call at the end prints it back.
        openPlatform.answers.put("get_game_extra", new JSONObject().put("code", 0).put("level", 3));
        // The URLs come from the running server, so it must be started before this string is
        // built; the token key is what getSdkConfig().getToken() prints after init.
        MessageService.extra = "{\"open_ws_url\":\"" + openPlatform.url() + "\",\"open_api_url\":\"" + openPlatform.apiUrl() + "\","
                + "\"token\":\"example-token\",\"game_id\":\"example-game\","
                + "\"cloud_device_id\":\"device-1\",\"sub_channel\":\"cloud\",\"log_id\":\"log-1\","
                + "\"client_device_platform\":\"android\",\"client_app_version\":\"28500000\"}";
        // The keys match RoomInfo's serialized names, so getRoomInfo later yields a room whose
        // getRtcRoomId() is room-1.
        MessageService.roomInfo = "{\"rtc_room_id\":\"room-1\",\"game_width\":1280,\"game_height\":720}";

        // A game's first calls.
        ByteCloudGameSdk sdk = ByteCloudGameSdk.inst();
        // A one-element array because a lambda may only capture effectively final locals; the
        // callback fills the slot and waitFor polls it for non-null.
        String[] init = new String[1];
        sdk.init(app, "example-app", "pool-1", result -> init[0] = String.valueOf(result));
        // waitFor gives up silently after its rounds run out, so on a timeout the next line prints
        // null rather than failing.
        waitFor(() -> init[0] != null);
        System.out.println("init: " + init[0] + ", running in cloud: " + sdk.isRunningCloud()
                + ", token: " + sdk.getSdkConfig().getToken());

        sdk.sendToClient("hello client");
        // clientTexts collects what the message service received for the client; the wait ends
        // once the first text arrives.
        waitFor(() -> !MessageService.clientTexts.isEmpty());
        System.out.println("the client got: " + MessageService.clientTexts);

        String[] room = new String[1];
        // A null info becomes "none", so the wait still ends when no room info is delivered.
        sdk.getRoomInfo(info -> room[0] = info == null ? "none" : info.getRtcRoomId());
        waitFor(() -> room[0] != null);
        System.out.println("room info: rtc room " + room[0] + ", landscape: " + sdk.getSdkConfig().isLandscape());

        // Waits until the open platform has recorded at least one message; peek shows the oldest
        // without removing it.
        waitFor(() -> !openPlatform.received.isEmpty());
        System.out.println("the open platform got: " + openPlatform.received.peek());
        String[] extra = new String[1];
        sdk.getGameExtra(json -> extra[0] = String.valueOf(json));
        waitFor(() -> extra[0] != null);
        System.out.println("game extra: " + extra[0]);
        sdk.destroy();
        openPlatform.close();
    }

    /** The host's part: the host game framework loads the plug-in, which starts the SDK in its interceptor. */
    @Test
    public void hostStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        registerCloudDevice(app);
        // Unlike gameStart's extra, this one names no open-platform URLs and adds the cpExtra and
        // launch_scene keys.
        MessageService.extra = "{\"token\":\"host-token\",\"game_id\":\"example-game\",\"cloud_device_id\":\"device-1\","
                + "\"sub_channel\":\"cloud\",\"log_id\":\"log-1\",\"client_device_platform\":\"android\","
                + "\"cpExtra\":\"cp-1\",\"launch_scene\":\"feed\"}";
        HostFramework host = HostFramework.install(app);
        // Set after install and before init, so the appId is in the framework's config when init
        // runs.
        host.coreData.config.appId = "example-app";

        // setup() takes the activity through create, start and resume before it is handed to
        // host.init.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] init = new String[1];
        // The callback gets a success flag and a message; joining them as text makes the slot
        // non-null even when success is false.
        host.init(activity, (success, message) -> init[0] = success + " " + message);
        waitFor(() -> init[0] != null);
        System.out.println("host init: " + init[0]);

        // Looked up by interface only after init has finished or the wait has run out.
        ICloudGameService service = ServiceManager.getService(ICloudGameService.class);
        System.out.println("plug-in: running in cloud " + service.isRunningCloud() + ", launch scene "
                + service.getCloudGameLaunchScene() + ", cp extra " + service.getCpExtra());
    }

    /** The channel SDK's part: its service hosts the multi-app channel, two apps hand in their sessions. */
    @Test
    public void channelStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate; its manager field is the object that owns the app
        // sessions used below.
        WsChannelManager manager = Robolectric.buildService(WsChannelService.class).create().get().manager;
        new WsChannelReceiver(new ChannelCallbackDispatcher()).register(app);
        // A copy-on-write list, because handlers may add entries from other threads while waitFor
        // reads its size.
        List<String> got = new CopyOnWriteArrayList<>();
        // Each of channels 21 and 22 gets its own handler, session and one pushed message.
        for (int channelId : new int[]{21, 22}) {
            ChannelHandler handler = new ChannelHandler() {
                public int getChannelId() { return channelId; }
                public void onMessageReceived(WsChannelMsg msg) {
                    got.add("app of channel " + channelId + " got: " + new String(msg.getPayload(), StandardCharsets.UTF_8));
                }
                public void onReceiveConnectEvent(ConnectEvent connectEvent, JSONObject customParams) { }
                public void onConnectionStateChanged(ConnectionState state) { got.add("app of channel " + channelId + " is " + state); }
                public void onMessageSent(WsChannelMsg msg, boolean result) { }
            };
            // Registered before the session exists, so the handler can already be found when the
            // pushed frame is dispatched.
            ChannelRegistry.registerHandler(handler);
            WsChannelClient client = (WsChannelClient) manager.addSession(channelId, handler);
            // Encodes a message for this channel with the shared converter and pushes the bytes
            // into the client, as if they had come over the link.
            client.push(WsMsgConverterFactory.getConverter().encode(WsChannelMsg.Builder.create(channelId)
                    .setPayload(("hello, channel " + channelId).getBytes(StandardCharsets.UTF_8)).build()));
        }
        // an app session whose channel no app registered a handler for
        int unhandledChannelId = 29;
        // This session gets a bare lambda that only supplies the channel id and is never put in
        // ChannelRegistry.
        WsChannelClient unhandled = (WsChannelClient) manager.addSession(unhandledChannelId, () -> unhandledChannelId);
        unhandled.push(WsMsgConverterFactory.getConverter().encode(WsChannelMsg.Builder.create(unhandledChannelId)
                .setPayload(("hello, channel " + unhandledChannelId).getBytes(StandardCharsets.UTF_8)).build()));
        // Four entries are expected: for each of channels 21 and 22, one message line and one
        // connection-state line. Channel 29 adds nothing, because only the two registered handlers
        // write to got.
        waitFor(() -> got.size() == 4);
        got.forEach(System.out::println);
    }

    private static void registerCloudDevice(Application app) {
        // Set before the SDK binds, so that Robolectric binds the real MessageService class
        // instead of a shadow.
        System.setProperty("robolectric.bindRealServices", "true");
        ComponentName service = new ComponentName(app, MessageService.class);
        // addServiceIfNotPresent keeps the second test's call from adding the service again.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        // The intent filter on MessageService.ACTION lets an implicit intent for that action
        // resolve to this component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(MessageService.ACTION));
    }

    /**
     * At most 300 rounds, each idling the main looper and then sleeping 10 ms, so about 3 seconds
     * plus idle time. Idling runs the callbacks posted to the main thread, which is where the
     * results arrive.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
