package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import org.json.JSONObject;

public interface GameRoomScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GameRoomScene";

    void invite(String roomId, String roomExtra);

    /** The room this player was invited to, or null when there is none. */
    JSONObject getInvitedInfo();

    void reportGameState();

    interface SceneListener extends Scene.Listener {
        void onInviteResult(Result result);

        void onGameStateResult(Result result, int expireTime);
    }
}
