/*
 * Scene that checks and sets whether the player follows the host user.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

public interface FollowScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "FollowScene";

    /**
     * The check answers through a callback, while followHostUser's outcome comes to SceneListener.
     */
    void checkFollowHostUser(CallBack<Boolean> callBack);

    /**
     * Scene calls are tagged with MockType.SCENE and a Scene.method name; callbacks are tagged
     * with MockType.CALLBACK and the bare method name.
     */
    @Mock(type = MockType.SCENE, name = "FollowScene.followHostUser")
    void followHostUser();

    interface SceneListener extends Scene.Listener {
        @Mock(type = MockType.CALLBACK, name = "onFollowHostUserResult")
        void onFollowHostUserResult(Result result, boolean isFollow);
    }
}
