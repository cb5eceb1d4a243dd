package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

public interface ShareScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "ShareScene";

    void share();

    interface SceneListener extends Scene.Listener {
        void onShareResult(Result result);
    }
}
