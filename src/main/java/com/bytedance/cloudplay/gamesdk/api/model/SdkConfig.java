/*
 * Read-only view of the settings found at init. The fields are protected with getters only, so
 * they are filled by a subclass or by code in this package. Everything except extra starts at the
 * Java default: null, false or 0.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import org.json.JSONObject;

/** What the SDK learned at init: the game's ids, the session token and the cloud device's extra. */
public class SdkConfig {
    protected String appId;
    protected String gameId;
    protected String subChannel;
    protected String token;
    protected String cloudDeviceId;
    protected boolean landscape;
    /**
     * Starts as an empty object, so getLogId returns null rather than throwing until extra is
     * replaced with null.
     */
    protected JSONObject extra = new JSONObject();
    protected int networkDetectGap;
    protected int networkDetectTimes;
    protected boolean heartbeatSwitch;

    public String getAppId() {
        return appId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    /** The session's log id, as the cloud device's extra names it. */
    public String getLogId() {
        // optString with a null fallback gives null when log_id is absent, not an empty string.
        return extra.optString("log_id", null);
    }

    public String getToken() {
        return token;
    }

    public String getCloudDeviceId() {
        return cloudDeviceId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public JSONObject getExtra() {
        // Returns the live object, so a caller's changes are visible to every later reader.
        return extra;
    }

    public int getNetworkDetectGap() {
        return networkDetectGap;
    }

    public int getNetworkDetectTimes() {
        return networkDetectTimes;
    }

    public boolean getHeartbeatSwitch() {
        return heartbeatSwitch;
    }
}
