// Stand-in for the host game framework's AppLog init service: headers kept for every event and
// params added to every event.
package com.bytedance.ttgame.tob.optional.applog.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.Map;

public interface IAppLogInitService extends IService {
    void setHeaderInfoAllTimes(Map<String, ?> headerInfo);

    EventHandler getAppLogEventHandler();

    interface EventHandler {
        void addParamsInfo(String key, String value);
    }
}
