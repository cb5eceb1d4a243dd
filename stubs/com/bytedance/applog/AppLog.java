// Stand-in for the maker's AppLog SDK (event upload), which no registry serves. It is initialised
// only by init; events are kept in memory (events) and flush moves them to uploaded instead of
// sending them.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AppLog {
    private static volatile InitConfig initConfig;
    public static final List<String> events = new ArrayList<>();
    public static final List<String> uploaded = new ArrayList<>();

    private AppLog() {
    }

    public static void init(Context context, InitConfig config) {
        initConfig = config;
    }

    public static InitConfig getInitConfig() {
        return initConfig;
    }

    public static void onEventV3(String event, JSONObject params, int level) {
        synchronized (events) {
            events.add(event + " " + params);
        }
    }

    public static void flush() {
        synchronized (events) {
            uploaded.addAll(events);
            events.clear();
        }
    }
}
