/*
 * Supplies the monitor SDK's common parameters from the map passed to MonitorReporter.init: a
 * fixed host aid, the channel "cloud", and the app and game ids read from that map.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.framwork.core.apm.SDKMonitor;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParamsProvider implements SDKMonitor.IGetExtendParams {
    final MonitorReporter reporter;
    final Map params;
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Package-private; MonitorReporter.init creates it with the same map it turns into the SDK
     * header.
     */
    CommonParamsProvider(MonitorReporter reporter, Map params) {
        Map<String, String> wrappedParams = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");
        this.reporter = reporter;
        this.params = wrappedParams;
    }

    @Override
    public Map<String, String> getCommonParams() {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "bcca6706b6f8c3bfddf2e858729d71b9");
        if (r != null) {
            return (Map<String, String>) r.result;
        }
        // A new map is built on each call, so later changes to params show up. A missing cp_app_id
        // or game_id is stored as null, and a non-string value fails the cast.
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("host_aid", MonitorReporter.HOST_AID);
        commonParams.put("channel", "cloud");
        commonParams.put("open_app_id", (String) params.get("cp_app_id"));
        commonParams.put("game_id", (String) params.get("game_id"));
        return commonParams;
    }

    @Override
    public String getSessionId() {
        return null;
    }
}
