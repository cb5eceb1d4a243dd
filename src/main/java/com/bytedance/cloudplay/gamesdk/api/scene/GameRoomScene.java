/*
 * Scene for room invites and game-state reports. Each call's outcome comes to its own
 * SceneListener method, and both the calls and the callbacks carry Mock tags.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

import org.json.JSONObject;

public interface GameRoomScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GameRoomScene";

    /**
     * Both arguments are passed as text; the outcome arrives in onInviteResult.
     */
    @Mock(type = MockType.SCENE, name = "GameRoomScene.invite")
    void invite(String roomId, String roomExtra);

    /** The room this player was invited to, or null when there is none. */
    JSONObject getInvitedInfo();

    /**
     * Its outcome arrives in onGameStateResult together with an expireTime.
     */
    @Mock(type = MockType.SCENE, name = "GameRoomScene.reportGameState")
    void reportGameState();

    interface SceneListener extends Scene.Listener {
        @Mock(type = MockType.CALLBACK, name = "onInviteResult")
        void onInviteResult(Result result);

        @Mock(type = MockType.CALLBACK, name = "onGameStateResult")
        void onGameStateResult(Result result, int expireTime);
    }
}
