// Stand-in for the APM SDK's event monitor: events are kept in memory instead of being uploaded.
// flushReport moves the pending events, each with the common params and device id, to reported.
package com.bytedance.framwork.core.apm;

import com.apmplus.sdk.event.SDKEventIDynamicParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKMonitor {
    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    private final JSONObject header;
    private final IGetExtendParams extendParams;
    private final SDKEventIDynamicParams dynamicParams;
    private final List<JSONObject> pending = new ArrayList<>();
    public final List<JSONObject> reported = new ArrayList<>();

    SDKMonitor(JSONObject header, IGetExtendParams extendParams, SDKEventIDynamicParams dynamicParams) {
        this.header = header;
        this.extendParams = extendParams;
        this.dynamicParams = dynamicParams;
    }

    public synchronized void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", serviceName);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra", extra);
        } catch (JSONException ignore) {
        }
        pending.add(event);
    }

    public synchronized void flushReport() {
        for (JSONObject event : pending) {
            try {
                event.put("header", header);
                event.put("common", new JSONObject(extendParams.getCommonParams()));
                event.put("did", dynamicParams.getDid());
            } catch (JSONException ignore) {
            }
            reported.add(event);
        }
        pending.clear();
    }
}
