// Stand-in for the APM SDK's monitor registry: one SDKMonitor per aid, made by initMonitor.
package com.bytedance.framwork.core.apm;

import android.content.Context;

import com.apmplus.sdk.event.SDKEventIDynamicParams;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SDKMonitorUtils {
    private static final ConcurrentHashMap<String, SDKMonitor> MONITORS = new ConcurrentHashMap<>();

    // There is no APM service to fetch settings from or send reports to, so the addresses are not kept.
    public static void setConfigUrl(String aid, List<String> urls) {
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
    }

    public static void initMonitor(Context context, String aid, String token, JSONObject header,
                                   boolean debug, boolean encrypt, SDKMonitor.IGetExtendParams extendParams,
                                   SDKEventIDynamicParams dynamicParams) {
        MONITORS.put(aid, new SDKMonitor(aid, header, extendParams));
    }

    /** The monitor initMonitor made for aid, or null before that. */
    public static SDKMonitor getInstance(String aid) {
        return MONITORS.get(aid);
    }
}
