// Stand-in for the host game framework's core data service: the game's config and access type are
// values a test sets; the flags the plug-in sets are kept, and each event sent is kept in logs as
// "event {params}".
package com.bytedance.ttgame.tob.framework.host;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.api.core.CoreConfig;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HostCoreDataService implements ICoreDataService {
    private volatile Context appContext;
    public final CoreConfig config = new CoreConfig("", "sensorLandscape");
    public volatile String osdkType = "";
    public volatile boolean omnichannel;
    public volatile boolean runningCloud;
    public volatile boolean cloudTest;
    public volatile String userUniqueId;
    public final List<String> logs = new CopyOnWriteArrayList<>();

    void reset(Context appContext) {
        this.appContext = appContext;
        config.appId = "";
        config.screenOrientation = "sensorLandscape";
        osdkType = "";
        omnichannel = false;
        runningCloud = false;
        cloudTest = false;
        userUniqueId = null;
        logs.clear();
    }

    @Override
    public String getOsdkType() {
        return osdkType;
    }

    @Override
    public CoreConfig getConfig() {
        return config;
    }

    @Override
    public Context getAppContext() {
        return appContext;
    }

    @Override
    public boolean isOmnichannel() {
        return omnichannel;
    }

    @Override
    public void setCloudTest(boolean cloudTest) {
        this.cloudTest = cloudTest;
    }

    @Override
    public void setRunningCloud(boolean runningCloud) {
        this.runningCloud = runningCloud;
    }

    @Override
    public void setUserUniqueId(String userUniqueId) {
        this.userUniqueId = userUniqueId;
    }

    @Override
    public void sendLog(String event, JSONObject params) {
        logs.add(event + " " + params);
    }

    /** The events sent under this name, params only. */
    public List<JSONObject> logsOf(String event) {
        List<JSONObject> found = new CopyOnWriteArrayList<>();
        for (String log : logs) {
            if (log.startsWith(event + " ")) {
                String params = log.substring(event.length() + 1);
                try {
                    found.add("null".equals(params) ? new JSONObject() : new JSONObject(params));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return Collections.unmodifiableList(found);
    }
}
