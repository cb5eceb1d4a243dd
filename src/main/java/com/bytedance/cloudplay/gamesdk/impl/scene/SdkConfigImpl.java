/*
 * Fills the fields of the SdkConfig base class that init sets. It also builds the common params
 * and answers the client_* values from the extra JSON. The client getters read the extra field
 * directly, so setExtra must run before them.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK config as init fills it. The client_* values describe the player's client app and come
 * from the cloud device's extra.
 */
public class SdkConfigImpl extends SdkConfig {

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setCloudDeviceId(String cloudDeviceId) {
        this.cloudDeviceId = cloudDeviceId;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    /**
     * A null extra becomes an empty object, so the getters below read a non-null object after
     * this. Each tuning value keeps its current setting when its key is missing or cannot be
     * converted; for example, no network_detect_gap leaves networkDetectGap unchanged.
     */
    public void setExtra(JSONObject extra) {
        this.extra = extra == null ? new JSONObject() : extra;
        this.networkDetectGap = this.extra.optInt("network_detect_gap", networkDetectGap);
        this.networkDetectTimes = this.extra.optInt("network_detect_times", networkDetectTimes);
        this.heartbeatSwitch = this.extra.optBoolean("heartbeat_switch", heartbeatSwitch);
    }

    /** The ids every open-platform command carries. */
    public Map<String, Object> getCommonParams() {
        // Builds a new map on each call, so callers may add to it freely. Fields not yet set are
        // stored as null values.
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("game_id", gameId);
        params.put("token", token);
        params.put("cloud_device_id", cloudDeviceId);
        return params;
    }

    public String getClientXplayVersion() {
        // The null fallback makes a missing key return null rather than "".
        return extra.optString("client_xplay_version", null);
    }

    public String getClientAppVersion() {
        return extra.optString("client_app_version", null);
    }

    public String getClientAppId() {
        return extra.optString("client_app_id", null);
    }

    public String getClientPluginVersion() {
        return extra.optString("client_plugin_version", null);
    }

    public String getClientDevicePlatform() {
        return extra.optString("client_device_platform", null);
    }
}
