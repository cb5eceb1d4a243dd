/*
 * Bridges the cloud game's string result callback to a scene callback by converting the room info
 * JSON text into a RoomInfo.
 */
package com.bytedance.cloudplay.gamesdk.impl;

import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;

import jaldalix.optional.cloudgame.CloudGame;
import jaldalix.optional.cloudgame.JsonUtils;

/** Turns the message service's room info JSON into a RoomInfo for the caller; bad JSON gives null. */
public class RoomInfoCallback implements CloudGame.ResultCallback<String> {
    private final Scene.CallBack<RoomInfo> callBack;

    public RoomInfoCallback(Scene.CallBack<RoomInfo> callBack) {
        this.callBack = callBack;
    }

    @Override
    public void receive(String json) {
        // With no callback, the result is dropped without being parsed.
        if (callBack != null) {
            callBack.onResult(JsonUtils.fromJson(json, RoomInfo.class));
        }
    }
}
