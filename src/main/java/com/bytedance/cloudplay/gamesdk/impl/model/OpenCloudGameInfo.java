/*
 * Holds the cloud game session fields that gson fills from the message service's extra, keyed by
 * the snake_case names in the SerializedName annotations. gson builds the object with the implicit
 * no-argument constructor, so the field initializers run first. A key absent from the JSON then
 * leaves its string at "" rather than null, and callers can read every getter without a null
 * check.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * The cloud game session as the message service's extra describes it; it feeds the monitor's
 * common params. A key the extra lacks reads "", the way JSONObject.optString reads it.
 */
public class OpenCloudGameInfo {
    @SerializedName("cloud_device_id")
    private String cloudDeviceId = "";
    @SerializedName("log_id")
    private String logId = "";
    /**
     * Has no initializer, so a missing key reads false.
     */
    @SerializedName("boe")
    private boolean boe;
    @SerializedName("game_id")
    private String gameId = "";
    @SerializedName("sub_channel")
    private String subChannel = "";
    @SerializedName("token")
    private String token = "";
    @SerializedName("client_device_platform")
    private String clientDevicePlatform = "";

    public String getCloudDeviceId() {
        return cloudDeviceId;
    }

    public String getLogId() {
        return logId;
    }

    /**
     * Whether the session runs on the platform's test environment.
     */
    public boolean isBoe() {
        return boe;
    }

    public String getGameId() {
        return gameId;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public String getToken() {
        return token;
    }

    public String getClientDevicePlatform() {
        return clientDevicePlatform;
    }
}
