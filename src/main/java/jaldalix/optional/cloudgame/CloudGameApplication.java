/*
 * Holds the Application for the cloud game plugin and sets up activity tracking once per process.
 * init must run before getApplication returns non-null and before getTargetSdkVersion, which reads
 * the stored Application. Each public method that calls PatchProxy returns early when PatchProxy
 * hands back a result.
 */
package jaldalix.optional.cloudgame;

import android.app.Application;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudGameApplication {
    private static Application application;

    private static boolean initialized;

    public static ChangeQuickRedirect changeQuickRedirect;

    public static void init(Application value) {
        if (PatchProxy.proxy(new Object[]{value}, null, changeQuickRedirect, true,
                "79673f12e8c77e91efd237a16dffa888") != null) {
            return;
        }
        // Reassigned on every call, even repeat ones, because this runs before the initialized
        // guard below.
        application = (Application) ZeusTransformUtils.wrapperContextForParams(value, Application.class, "jaldalix.plugin.cloudgame");
        if (initialized) {
            return;
        }
        initialized = true;
        // Only the main process registers an ActivityTracker; other processes keep the Application
        // but skip the tracking.
        if (!ProcessNameUtils.isMainProcess(application)) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }


    public static Application getApplication() {
        return application;
    }

    public static int getTargetSdkVersion() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "13b455c5492815df1d942f868edd5b34");
        if (result != null) {
            return (Integer) result.result;
        }
        return application.getApplicationInfo().targetSdkVersion;
    }
}
