package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

public interface FollowScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "FollowScene";

    void checkFollowHostUser(CallBack<Boolean> callBack);

    void followHostUser();

    interface SceneListener extends Scene.Listener {
        void onFollowHostUserResult(Result result, boolean isFollow);
    }
}
