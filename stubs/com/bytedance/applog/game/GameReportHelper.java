// Stand-in for the AppLog SDK's game event helper: each call is an AppLog event with its params.
package com.bytedance.applog.game;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameReportHelper {
    private GameReportHelper() {
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.onEventV3("register", params("method", method, "is_success", isSuccess ? "yes" : "no"), 1);
    }

    public static void onEventLogin(String method, boolean isSuccess) {
        AppLog.onEventV3("log_in", params("method", method, "is_success", isSuccess ? "yes" : "no"), 1);
    }

    public static void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                                       boolean isVirtualCurrency, String virtualCurrency, String currency,
                                       boolean isSuccess, int currencyAmount) {
        AppLog.onEventV3("check_out", params("content_type", contentType, "content_name", contentName,
                "content_id", contentId, "content_num", contentNumber, "is_virtual_currency", isVirtualCurrency ? "yes" : "no",
                "virtual_currency", virtualCurrency, "currency", currency, "is_success", isSuccess ? "yes" : "no",
                "currency_amount", currencyAmount), 1);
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
