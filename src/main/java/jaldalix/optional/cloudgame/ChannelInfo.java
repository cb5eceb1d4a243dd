/*
 * Filled once through Builder, then read by getParams to produce a connect's query parameters.
 * Only channelId is fixed; the other fields are package-private and mutable so the builder can
 * fill them. Ints left unset stay 0 and strings stay null, and getParams treats both as absent.
 */
package jaldalix.optional.cloudgame;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a websocket channel connects with: its id, its server's urls (tried in turn) and the ids
 * that every connect sends along as query parameters.
 */
public class ChannelInfo {
    final int channelId;
    int fpid;
    int aid;
    String appKey;
    int appVersion;
    String deviceId;
    String installId;
    List<String> wsChannelUrl;
    Map<String, String> extra;

    private ChannelInfo(int channelId) {
        this.channelId = channelId;
    }

    /** The query parameters of a connect: the ids that are set, then the extra entries. */
    Map<String, String> getParams() {
        // A LinkedHashMap keeps insertion order, so the ids come out in the order written below,
        // followed by the extra entries.
        Map<String, String> params = new LinkedHashMap<>();
        // A value of 0 means unset, so an id of 0 is never sent.
        if (fpid != 0) {
            params.put("fpid", String.valueOf(fpid));
        }
        if (aid != 0) {
            params.put("aid", String.valueOf(aid));
        }
        if (appKey != null) {
            params.put("app_key", appKey);
        }
        if (appVersion != 0) {
            params.put("app_version", String.valueOf(appVersion));
        }
        if (deviceId != null) {
            params.put("device_id", deviceId);
        }
        if (installId != null) {
            params.put("install_id", installId);
        }
        // Extra entries go last and replace any id with the same key while keeping its slot: with
        // aid 7 and an extra aid of 9, the map starts with aid=9.
        if (extra != null) {
            params.putAll(extra);
        }
        return params;
    }

    public static class Builder {
        private final ChannelInfo info;

        private Builder(int channelId) {
            info = new ChannelInfo(channelId);
        }

        public static Builder create(int channelId) {
            return new Builder(channelId);
        }

        public Builder setFpid(int fpid) {
            info.fpid = fpid;
            return this;
        }

        public Builder setAid(int aid) {
            info.aid = aid;
            return this;
        }

        public Builder setAppKey(String appKey) {
            info.appKey = appKey;
            return this;
        }

        public Builder setAppVersion(int appVersion) {
            info.appVersion = appVersion;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            info.deviceId = deviceId;
            return this;
        }

        public Builder setInstallId(String installId) {
            info.installId = installId;
            return this;
        }

        public Builder setWsChannelUrl(List<String> wsChannelUrl) {
            info.wsChannelUrl = wsChannelUrl;
            return this;
        }

        public Builder setExtra(Map<String, String> extra) {
            info.extra = extra;
            return this;
        }

        /**
         * Returns the same instance on every call, so a setter used after build still changes the
         * built info.
         */
        public ChannelInfo build() {
            return info;
        }
    }
}
