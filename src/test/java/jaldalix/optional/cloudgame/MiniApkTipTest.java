package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Type;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jaldalix.plugin.cloudgame.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game-info reply names the mini APK; the tip shows only when that package is installed. */
@RunWith(RobolectricTestRunner.class)
public class MiniApkTipTest {
    private static final String PATH = "/game_query/cloud_game_info/query";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // the game id says which mini APK the game has
        server.createContext(PATH, exchange -> {
            String game = exchange.getRequestURI().getQuery().replace("game_id=", "");
            byte[] body = ("{\"code\":0,\"data\":{\"mini_apk_package_name\":\"com.example.mini." + game + "\"}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Api.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        Api.setBaseUrl(null);
        server.stop(0);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Asks for the game's info as the fetcher does and waits until the reply has been handled. */
    private static void fetch(Activity activity, String game) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", game);
        CloudGameInfoCallback callback = new CloudGameInfoCallback(activity);
        CountDownLatch handled = new CountDownLatch(1);
        NetworkClient.inst().getAsync(Api.getFullUrl(PATH), params, new NetworkClient.CallBack<JsonObject>() {
            @Override
            public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
                callback.onResult(response);
                handled.countDown();
            }

            @Override
            public Type getType() {
                return callback.getType();
            }
        });
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        // the popup is posted to the main thread
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipShowsBothIconsWhenTheMiniApkIsInstalledAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        fetch(activity, "absent");
        assertNull("not installed: no tip", latestPopup());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mini.g1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ColorDrawable hostIcon = new ColorDrawable(Color.BLUE);
        ColorDrawable miniIcon = new ColorDrawable(Color.GREEN);
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), hostIcon);
        shadowOf(activity.getPackageManager()).setApplicationIcon(info.packageName, miniIcon);
        fetch(activity, "g1");
        PopupWindow popup = latestPopup();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertSame(miniIcon, ((ImageView) popup.getContentView().findViewById(R.id.miniapk_tips_img_cloud)).getDrawable());
        assertSame(hostIcon, ((ImageView) popup.getContentView().findViewById(R.id.miniapk_tips_img_local)).getDrawable());
        popup.getContentView().findViewById(R.id.miniapk_tips_img_close).performClick();
        assertFalse(popup.isShowing());
    }
}
