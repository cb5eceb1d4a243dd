// Stand-in for the host game framework's AppLog service (event upload).
package com.bytedance.ttgame.tob.common.host.base.api.applog;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

import java.util.Map;

public interface IAppLogService extends IService {
    void onEventV3(String event, JSONObject params, int level);

    void onEventRegister(String method, boolean isSuccess);

    void onEventLogin(String method, boolean isSuccess);

    void onEventCheckOut(String contentType, String contentName, String contentId, int contentNumber,
                         boolean isVirtualCurrency, String virtualCurrency, String currency,
                         boolean isSuccess, int currencyAmount);

    void setHeaderInfo(Map<String, ?> headerInfo);

    void setUserUniqueID(String userUniqueId);

    void flush();
}
