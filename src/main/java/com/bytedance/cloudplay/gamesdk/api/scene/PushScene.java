package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;

public interface PushScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "PushScene";

    void push(DownloadRequest request);

    interface SceneListener extends Scene.Listener {
        void onSendDownloadRequestResult(Result result, DownloadRequest request);
    }
}
