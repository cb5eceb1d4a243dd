/*
 * Gson maps it to a JSON object with two string keys, so structured data travels as text inside
 * data.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import com.google.gson.annotations.SerializedName;

/** A custom message between the game and the player's client: its type and its data. */
public class GameCustomMessage {
    /**
     * The serialized names are fixed here, so renaming the Java fields keeps the JSON keys
     * unchanged.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("data")
    private String data;

    public GameCustomMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "GameCustomMessage{type='" + type + "', data='" + data + "'}";
    }
}
