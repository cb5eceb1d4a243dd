package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

public interface GroupScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "GroupScene";

    void joinGroup();

    interface SceneListener extends Scene.Listener {
        void onJoinResult(Result result);
    }
}
