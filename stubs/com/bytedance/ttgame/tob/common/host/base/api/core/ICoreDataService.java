// Stand-in for the host game framework's core data service: the game's config and access type,
// the flags the plug-in sets, and the host's event log.
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import org.json.JSONObject;

public interface ICoreDataService extends IService {
    String getOsdkType();

    CoreConfig getConfig();

    Context getAppContext();

    boolean isOmnichannel();

    void setCloudTest(boolean cloudTest);

    void setRunningCloud(boolean runningCloud);

    void setUserUniqueId(String userUniqueId);

    void sendLog(String event, JSONObject params);
}
