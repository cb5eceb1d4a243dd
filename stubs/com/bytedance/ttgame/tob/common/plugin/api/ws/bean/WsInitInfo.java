// Stand-in for the host websocket channel plug-in's connect parameters.
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WsInitInfo {
    public int channelId;
    public int fpid;
    public String appKey;
    public int aid;
    public int appVersion;
    public String deviceId;
    public String installId;
    public final List<String> urls = new ArrayList<>();
    public final Map<String, String> extra = new HashMap<>();

    public static class Builder {
        private final WsInitInfo info = new WsInitInfo();

        public Builder(int channelId) {
            info.channelId = channelId;
        }

        public Builder fpid(int fpid) {
            info.fpid = fpid;
            return this;
        }

        public Builder appKey(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public Builder appInfo(int aid, int appVersion) {
            info.aid = aid;
            info.appVersion = appVersion;
            return this;
        }

        public Builder deviceInfo(String deviceId, String installId) {
            info.deviceId = deviceId;
            info.installId = installId;
            return this;
        }

        public Builder url(String url) {
            info.urls.add(url);
            return this;
        }

        public Builder extra(String key, String value) {
            info.extra.put(key, value);
            return this;
        }

        public WsInitInfo build() {
            return info;
        }
    }
}
