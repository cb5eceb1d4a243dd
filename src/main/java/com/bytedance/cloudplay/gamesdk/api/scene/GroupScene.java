/*
 * Scene that joins the game group.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

public interface GroupScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GroupScene";

    /**
     * The outcome arrives in SceneListener.onJoinResult, not as a return value.
     */
    @Mock(type = MockType.SCENE, name = "GroupScene.joinGroup")
    void joinGroup();

    interface SceneListener extends Scene.Listener {
        @Mock(type = MockType.CALLBACK, name = "onJoinResult")
        void onJoinResult(Result result);
    }
}
