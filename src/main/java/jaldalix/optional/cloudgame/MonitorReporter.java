/*
 * Holds the one monitor SDK instance for this plugin and forwards finished events to it. init must
 * run first. It builds an event config to get the request and upload URLs and registers them for
 * the aid. It then initializes the monitor with the given params as header and a
 * CommonParamsProvider, and fetches the instance for that aid. Until init has run, report drops
 * every event.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.apmplus.sdk.event.SDKEventIDynamicParams;
import com.apmplus.sdk.event.SDKEventInitConfig;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;

import org.json.JSONObject;

public class MonitorReporter {
    /**
     * CommonParamsProvider sends this as host_aid with every report.
     */
    static final String HOST_AID = "YOUR_HOST_AID";
    public static ChangeQuickRedirect changeQuickRedirect;

    private MonitorReporter() {
    }

    private SDKMonitor monitor;

    public static MonitorReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The instance is created when the holder class is first initialized, which the JVM does once,
     * on the first getInstance call.
     */
    public static class SingletonHolder {
        static MonitorReporter instance = new MonitorReporter();

        private SingletonHolder() {
        }
    }

    public void init(Context context, Map<String, String> params, String did) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{context, params, did}, this, changeQuickRedirect, false, "32123bf23aad3718f528ae4fd8918745");
        if (r != null) {
            return;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Map<String, String> wrappedParams = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        // The same aid keys the URL registration, initMonitor and the getInstance lookup below.
        String aid = "YOUR_APM_AID";
        String token = "YOUR_APM_TOKEN";
        SDKEventInitConfig config = SDKEventInitConfig.builder()
                .aid(aid)
                .token(token)
                .context(wrappedContext)
                .setDynamicParams(new SDKEventIDynamicParams() {
                    public String getDid() {
                        return did;
                    }

                    public String getUserId() {
                        return "";
                    }
                }).build();
        // The URLs are taken from the built config and registered under the aid before the monitor
        // is initialized.
        SDKMonitorUtils.setConfigUrl(aid, config.getEventRequestUrls());
        SDKMonitorUtils.setDefaultReportUrl(aid, config.getEventUploadUrls());

        // params must be non-null because new JSONObject(wrappedParams) iterates it. The same map also
        // feeds the common params. The device id is captured here; the user id is null, while the
        // config above uses "".
        SDKMonitorUtils.initMonitor(wrappedContext, aid, token, new JSONObject(wrappedParams), false, false, new CommonParamsProvider(this, wrappedParams), new SDKEventIDynamicParams() {
            public String getDid() {
                return did;
            }

            public String getUserId() {
                return null;
            }
        });

        // monitor is assigned only here; calling init again replaces it with whatever instance the
        // SDK returns for the aid.
        monitor = SDKMonitorUtils.getInstance(aid);
    }

    public void report(String dataName, JSONObject categories, JSONObject metrics, JSONObject extraJObj) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{dataName, categories, metrics, extraJObj}, this, changeQuickRedirect, false, "2262e64ed8a881285f55c9bf51cc546e");
        if (r != null) {
            return;
        }
        // Each event is recorded and flushReport is called at once, so this class does no
        // batching.
        if (monitor != null) {
            monitor.monitorEvent(dataName, categories, metrics, extraJObj);
            monitor.flushReport();
        }
    }

}
