/*
 * Runs the message channel end to end against the stub MessageService, which Robolectric binds for
 * real once it is registered with the shadow package manager. CloudGameManager, CloudGameImpl and
 * CloudGameMessenger each start a connection, and main-looper idling delivers the callbacks they
 * post. MessageService keeps static state that setUp resets before every test; tearDown clears the
 * real-binding property so it does not leak into later tests. SharingDup replaces
 * ParcelFileDescriptor.dup for the stream test so both ends see the same memory.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jaldalix.optional.cloudgame.stub.MessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/** The message channel through CloudGameManager and MessageClientImpl's own bind of the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class MessageChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // MessageService's fields are static and would otherwise carry texts, acks and streams
        // over from an earlier test.
        MessageService.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** Makes the stand-in the one service for the action; Robolectric then binds it for real. */
    static void registerMessageService(Application app) throws Exception {
        // With this property set, Robolectric calls the service's real onBind instead of leaving
        // the bind unanswered.
        System.setProperty("robolectric.bindRealServices", "true");
        ComponentName component = new ComponentName(app, MessageService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        // An intent carrying MessageService.ACTION now resolves to the stub, which is how the code
        // under test finds it.
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(MessageService.ACTION));
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s in all, running the main looper on
        // each pass so that work posted from stream threads gets delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition never came true within the polling window.
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes each InitCallback event as one line. */
    static class Events implements InitCallback {
        final List<String> list = new ArrayList<>();

        public void onMessage(String poolId, CloudMessage m) { list.add("message " + poolId + " " + m.mid + " " + m.message); }
        public void onStatus(int code, String message, String payload) { list.add("status " + code + " " + message + " " + payload); }
        public void onNotCloudRuntime() { list.add("not cloud"); }
        public void onReady() { list.add("ready"); }
        public void onFailed(int errCode, String errMsg) { list.add("failed " + errCode); }
    }

    @Test
    public void initThenTextAndQueriesThroughTheService() throws Exception {
        // The JSON strings are set before init so the service can return them unchanged to
        // getExtra and getRoomInfo.
        registerMessageService(app);
        MessageService.extra = "{\"token\":\"t-1\",\"open_api\":\"http://localhost:8080\"}";
        MessageService.roomInfo = "{\"rtc_room_id\":\"room-1\"}";
        CloudGameManager manager = CloudGameManager.getInstance();
        Events events = new Events();

        manager.init(app, "pool-1", events);
        idle();
        // Ready arrives only after the looper runs, because the bind completes asynchronously.
        assertEquals(List.of("ready"), events.list);
        assertEquals("BTD", manager.getProviderName());
        assertTrue(manager.isConnected());

        CloudMessage sent = manager.sendMessage("hello client");
        idle();
        assertEquals(List.of("hello client"), MessageService.clientTexts);
        String mid = MessageService.sendToGame("pool-1", "hello game");
        idle();
        // Status 0 with the sent message's mid is the service acknowledging our text, and the
        // incoming game message follows with the mid that sendToGame returned.
        assertEquals(List.of("ready", "status 0 " + sent.mid + " pool-1", "message pool-1 " + mid + " hello game"), events.list);
        // The client acknowledged the incoming message with that same mid.
        assertEquals(List.of(mid), MessageService.clientAcks);

        List<String> answers = new ArrayList<>();
        manager.getExtra(answers::add);
        manager.getRoomInfo(answers::add);
        manager.setArchiveInfo("pkg-1/app-1_user-1");
        idle();
        // Answers come back in the order the requests were made.
        assertEquals(List.of(MessageService.extra, MessageService.roomInfo), answers);
        assertEquals("pkg-1/app-1_user-1", MessageService.archiveUrl);
    }

    @Test
    public void noServiceMeansNotInCloudAndWrongKeyIsRejected() throws Exception {
        Events events = new Events();
        // No service is registered yet, so nothing resolves and the not-cloud callback fires
        // without any looper idle.
        new CloudGameImpl().init(app, "pool-1", events);
        assertEquals(List.of("not cloud"), events.list);

        registerMessageService(app);
        List<String> failures = new ArrayList<>();
        // The key is wrong on purpose; the accepted key is the MD5 hex of the package name used in
        // the stream test.
        CloudGameMessenger.getInstance().connect(app, "pool-1", "not-the-key", new Listener() {
            @Override
            public void onFailed(int code, String message) {
                failures.add(code + " " + message);
            }
        });
        idle();
        // Code 5 and its exact message are what the channel reports for a key that fails
        // verification.
        assertEquals(List.of("5 Verified failed, check the accessKey"), failures);
    }

    @Test
    public void serviceOfAnAppNotSignedLikeOursIsNotBound() throws Exception {
        ComponentName other = new ComponentName("com.example.othermsg", MessageService.class.getName());
        PackageInfo info = new PackageInfo();
        info.packageName = other.getPackageName();
        // The installed PackageInfo carries no signatures, so it cannot match the signing of the
        // app under test.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForService(other, new IntentFilter(MessageService.ACTION));
        // Binding this component would hand back a working stub binder, so the not-cloud result
        // must come from the package check and not from a missing service.
        shadowOf(app).setComponentNameAndServiceForBindService(other, Robolectric.setupService(MessageService.class).onBind(null));
        Events events = new Events();
        new CloudGameImpl().init(app, "pool-2", events);
        idle();
        assertEquals(List.of("not cloud"), events.list);
    }

    /**
     * Robolectric's ParcelFileDescriptor.dup copies the file's bytes at that moment; a real dup
     * shares the memory, which the stream reader relies on. This one shares it.
     */
    @Implements(ParcelFileDescriptor.class)
    public static class SharingDup extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor dup(FileDescriptor fd) {
            // Wraps the same descriptor instead of copying its bytes, so writes on one side can be
            // seen through the other.
            return new ParcelFileDescriptor(fd);
        }
    }

    @Test
    @Config(shadows = SharingDup.class)
    public void streamsBothWaysOverSharedMemory() throws Exception {
        registerMessageService(app);
        List<String> added = new ArrayList<>();
        CloudGameMessenger messenger = CloudGameMessenger.getInstance();
        messenger.connect(app, "pool-1", MiscUtils.md5Hex(app.getPackageName()), new Listener() {
            @Override
            public void onStreamAdded(String streamId) {
                added.add(streamId);
            }
        });
        idle();

        // Opens an outgoing stream with capacity 8.
        String out = messenger.createDataStream(8);
        // Writes 8 bytes starting at offset 2 ("abcdefgh") and then "ij", ten bytes in total
        // through a stream created with 8.
        messenger.writeBytes(out, "xxabcdefgh".getBytes(), 2, 8);
        messenger.writeBytes(out, "ij".getBytes(), 0, 2);
        messenger.closeStream(out);
        // The end mark reaches the service on another thread, so this polls instead of doing a
        // single idle.
        await(() -> MessageService.streamsEnded.contains(out));
        // The service must join the two writes in order.
        assertEquals("abcdefghij", MessageService.streams.get(out).toString());

        // The service opens a stream toward the client with capacity 4, and the client learns of
        // it through onStreamAdded.
        MemoryStreamWriter in = MessageService.openStream("pool-1", 4);
        idle();
        StringBuilder got = new StringBuilder();
        List<String> closed = new ArrayList<>();
        // added.get(0) is the stream announced by openStream; the listener is attached after the
        // announcement.
        messenger.setDataListener(added.get(0), new ChannelCallback() {
            public void onBinaryMessage(String id, byte[] data) { got.append(new String(data)); }
            public void onClose() { closed.add(added.get(0)); }
            public void onFailed(int code, String reason) { }
        });
        in.write("back".getBytes(), 0, 4);
        // close(false) ends the stream, and onClose fires only after the data has been delivered.
        in.close(false);
        await(() -> !closed.isEmpty());
        assertEquals("back", got.toString());
    }

    /** A MessageListener that ignores what a test does not look at. */
    static class Listener implements MessageListener {
        /**
         * Empty callbacks, so a test overrides only the ones it checks.
         */
        public void onPayload(String userId, TextMessage message) { }
        public void onStreamAdded(String streamId) { }
        public void onSystemMessage(CommandMessage system) { }
        public void onStatus(int status, String mid, String userId) { }
        public void onReady() { }
        public void onFailed(int code, String message) { }
    }
}
