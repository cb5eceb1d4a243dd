// Stand-in for the APM SDK's set-up: one in-memory SDKMonitor per app id, made by initMonitor.
package com.bytedance.framwork.core.apm;

import android.content.Context;

import com.apmplus.sdk.event.SDKEventIDynamicParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKMonitorUtils {
    private static final Map<String, SDKMonitor> MONITORS = new HashMap<>();

    /**
     * Both URL setters drop their lists here, unlike the APM SDK, which fetches config and uploads
     * there.
     */
    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static synchronized void initMonitor(Context context, String aid, String token, JSONObject header,
                                                boolean debug, boolean report, SDKMonitor.IGetExtendParams extendParams,
                                                SDKEventIDynamicParams dynamicParams) {
        MONITORS.put(aid, new SDKMonitor(header, extendParams, dynamicParams));
    }

    public static synchronized SDKMonitor getInstance(String aid) {
        return MONITORS.get(aid);
    }
}
