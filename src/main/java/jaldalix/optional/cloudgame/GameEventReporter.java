/*
 * Static helpers that report component-init, app-resume and app-pause events. Each builds a
 * parameter map and passes it with a fixed event name to the EventTracker singleton, which queues
 * the event until the tracker is initialized and has a device id. Resume and pause send an empty
 * map, so their payloads carry only the common fields the tracker adds. Each method returns early
 * when PatchProxy.proxy gives a non-null result.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class GameEventReporter {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String EVENT_COMPONENT_INIT = "cl_g_component_init";
    private static final String EVENT_APP_RESUME = "cl_g_app_resume";
    private static final String EVENT_APP_PAUSE = "cl_g_app_pause";
    private static final String TAG = "abkz";
    private static final String KEY_NAME = "name";

    public GameEventReporter() {
    }

    /**
     * The single path to EventTracker; every public helper builds a fresh map per call, so events
     * never share a parameter map that the tracker later fills.
     */
    private static void report(String eventName, Map<String, Object> params) {
        if (PatchProxy.proxy(new Object[]{eventName, params}, null, changeQuickRedirect, true, "5f4c4e32f459889411cbca514c7168b5") != null) {
            return;
        }
        params = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        EventTracker.getInstance().track(eventName, params);
    }

    public static void reportComponentInit(String componentName) {
        if (PatchProxy.proxy(new Object[]{componentName}, null, changeQuickRedirect, true, "0a4a4b7f45e698dc999e4fb3877f6b25") != null) {
            return;
        }
        HashMap params = new HashMap();
        // The component name is the event's only parameter.
        params.put(KEY_NAME, componentName);
        report(EVENT_COMPONENT_INIT, params);
    }

    public static void reportAppResume() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "cf6522d8b3a5d208fad5d9a1e16788b9") != null) {
            return;
        }
        HashMap params = new HashMap();
        report(EVENT_APP_RESUME, params);
    }

    public static void reportAppPause() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "dc156e99b77c2f3677914676b7790266") != null) {
            return;
        }
        HashMap params = new HashMap();
        report(EVENT_APP_PAUSE, params);
    }
}
