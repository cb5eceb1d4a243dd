// Stand-in for the APM SDK's monitor of one aid. Events queue until flushReport; with no APM
// service here, a flush writes each event, with the common params, to the log.
package com.bytedance.framwork.core.apm;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKMonitor {
    private static final String TAG = "SDKMonitor";

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    private final String aid;
    private final JSONObject header;
    private final IGetExtendParams extendParams;
    private final List<JSONObject> pending = new ArrayList<>();

    SDKMonitor(String aid, JSONObject header, IGetExtendParams extendParams) {
        this.aid = aid;
        this.header = header;
        this.extendParams = extendParams;
    }

    public synchronized void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extra) {
        JSONObject event = new JSONObject();
        try {
            event.put("service", serviceName);
            event.put("category", category);
            event.put("metric", metric);
            event.put("extra", extra);
        } catch (JSONException e) {
            Log.w(TAG, "event " + serviceName + " dropped: " + e);
            return;
        }
        pending.add(event);
    }

    public synchronized void flushReport() {
        Map<String, String> common = extendParams == null ? null : extendParams.getCommonParams();
        for (JSONObject event : pending) {
            Log.i(TAG, "aid " + aid + " header " + header + " common " + common + " event " + event);
        }
        pending.clear();
    }
}
