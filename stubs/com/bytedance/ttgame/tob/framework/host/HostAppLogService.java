// Stand-in for the host game framework's AppLog services: events are kept in events as
// "event {params}", headers in header, added params in params; flush counts in flushes.
package com.bytedance.ttgame.tob.framework.host;

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class HostAppLogService implements IAppLogService, IAppLogInitService {
    public final List<String> events = new CopyOnWriteArrayList<>();
    public final Map<String, Object> header = new ConcurrentHashMap<>();
    public final Map<String, String> params = new ConcurrentHashMap<>();
    public final AtomicInteger flushes = new AtomicInteger();
    public volatile String userUniqueId;

    void reset() {
        events.clear();
        header.clear();
        params.clear();
        flushes.set(0);
        userUniqueId = null;
    }

    @Override
    public void onEventV3(String event, JSONObject params, int level) {
        events.add(event + " " + params);
    }

    @Override
    public void onEventRegister(String method, boolean isSuccess) {
        onEventV3("register", params("method", method, "is_success", isSuccess ? "yes" : "no"), 1);
    }

    @Override
    public void onEventLogin(String method, boolean isSuccess) {
        onEventV3("log_in", params("method", method, "is_success", isSuccess ? "yes" : "no"), 1);
    }

    @Override
    public void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                                boolean isVirtualCurrency, String virtualCurrency, String currency,
                                boolean isSuccess, int currencyAmount) {
        onEventV3("check_out", params("content_type", contentType, "content_name", contentName,
                "content_id", contentId, "content_num", contentNumber, "currency", currency,
                "is_success", isSuccess ? "yes" : "no", "currency_amount", currencyAmount), 1);
    }

    @Override
    public void setHeaderInfo(Map<String, ?> headerInfo) {
        header.putAll(headerInfo);
    }

    @Override
    public void setHeaderInfoAllTimes(Map<String, ?> headerInfo) {
        header.putAll(headerInfo);
    }

    @Override
    public EventHandler getAppLogEventHandler() {
        return params::put;
    }

    @Override
    public void setUserUniqueID(String userUniqueId) {
        this.userUniqueId = userUniqueId;
    }

    @Override
    public void flush() {
        flushes.incrementAndGet();
    }

    private static JSONObject params(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
