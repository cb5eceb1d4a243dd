/*
 * Checks the mini-APK tip popup end to end: the open-platform server maps game g-1 to a package
 * name, CloudGameInfoFetcher asks for it, and the tip appears only once that package is installed.
 * One activity runs three fetches in order: first with the package absent, then with a null name
 * while uncaught errors are captured, then with the name restored. Each step relies on the package
 * manager and popup state the step before it left.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import com.bytedance.cloudplay.gamesdk.ByteCloudGameSdkTest;

import jaldalix.optional.cloudgame.stub.OpenPlatformServer;
import jaldalix.plugin.cloudgame.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game-info reply names the mini APK; the tip shows only when that package is installed. */
@RunWith(RobolectricTestRunner.class)
public class MiniApkTipTest {

    /**
     * Robolectric records the most recent popup the application showed, so null means no tip has
     * appeared yet in this test.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void tipShowsBothIconsWhenTheMiniApkIsInstalledAndCloses() throws Exception {
        // The games map of the returned server answers the game-info request, and g-1 is the key
        // the fetch looks up.
        OpenPlatformServer openPlatform = ByteCloudGameSdkTest.startInCloud();
        openPlatform.games.put("g-1", "com.example.mini.g1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CloudGameInfoFetcher.fetchGameInfo(activity);
        // The reply comes back on another thread, so the test sleeps and then drains the main
        // looper, where any popup would be posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("not installed: no tip", latestPopup());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.mini.g1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The ApplicationInfo carries the same package name, so the package manager reports the
        // package as installed and can give it an icon.
        shadowOf(activity.getPackageManager()).installPackage(info);
        ColorDrawable hostIcon = new ColorDrawable(Color.BLUE);
        ColorDrawable miniIcon = new ColorDrawable(Color.GREEN);
        // The host and the mini app get distinct icon instances, so the assertSame checks below
        // can tell the two image views apart.
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), hostIcon);
        shadowOf(activity.getPackageManager()).setApplicationIcon(info.packageName, miniIcon);

        // A reply whose name is null shows nothing, and the reply's thread goes on.
        openPlatform.games.put("g-1", JSONObject.NULL);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The old default handler is restored right after the wait, so only errors from this
        // fetch's thread are collected.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        CloudGameInfoFetcher.fetchGameInfo(activity);
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list shows that the null name threw nothing on the reply thread.
        assertEquals(List.of(), crashes);
        assertNull(latestPopup());

        openPlatform.games.put("g-1", "com.example.mini.g1");
        CloudGameInfoFetcher.fetchGameInfo(activity);
        // Polling until a popup exists avoids guessing how long the reply takes.
        ByteCloudGameSdkTest.waitFor(() -> latestPopup() != null);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // The cloud image holds the mini app's icon and the local image holds the host's own icon.
        assertSame(miniIcon, ((ImageView) popup.getContentView().findViewById(R.id.miniapk_tips_img_cloud)).getDrawable());
        assertSame(hostIcon, ((ImageView) popup.getContentView().findViewById(R.id.miniapk_tips_img_local)).getDrawable());
        popup.getContentView().findViewById(R.id.miniapk_tips_img_close).performClick();
        assertFalse(popup.isShowing());
    }
}
