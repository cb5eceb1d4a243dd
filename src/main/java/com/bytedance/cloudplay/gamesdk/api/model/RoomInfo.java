/*
 * Read-only room model that Gson fills by reflection from snake_case JSON keys through
 * SerializedName. There are no setters, and missing keys leave ints at 0 and strings at null.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

import com.google.gson.annotations.SerializedName;

/** The cloud device's stream room, as the message service reports it. */
public class RoomInfo {
    @SerializedName("frame_width")
    private int frameWidth;
    @SerializedName("frame_height")
    private int frameHeight;
    @SerializedName("game_width")
    private int gameWidth;
    @SerializedName("game_height")
    private int gameHeight;
    /**
     * Carries no annotation, so its JSON key is the field name, rotation.
     */
    private int rotation;
    @SerializedName("rtc_app_id")
    private String rtcAppId;
    /**
     * The id the example's roomInfo sets as rtc_room_id.
     */
    @SerializedName("rtc_room_id")
    private String rtcRoomId;
    @SerializedName("pod_user_id")
    private String podUserId;

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getGameWidth() {
        return gameWidth;
    }

    public int getGameHeight() {
        return gameHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public String getRtcAppId() {
        return rtcAppId;
    }

    public String getRtcRoomId() {
        return rtcRoomId;
    }

    public String getPodUserId() {
        return podUserId;
    }
}
