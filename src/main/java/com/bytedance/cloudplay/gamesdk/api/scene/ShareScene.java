/*
 * Scene that starts a share.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

public interface ShareScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "ShareScene";

    /**
     * The outcome arrives in SceneListener.onShareResult.
     */
    @Mock(type = MockType.SCENE, name = "ShareScene.share")
    void share();

    interface SceneListener extends Scene.Listener {
        @Mock(type = MockType.CALLBACK, name = "onShareResult")
        void onShareResult(Result result);
    }
}
