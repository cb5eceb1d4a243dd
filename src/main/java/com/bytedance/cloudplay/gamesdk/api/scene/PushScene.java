/*
 * Scene that pushes a DownloadRequest to the player's client.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockType;

public interface PushScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "PushScene";

    /**
     * The outcome comes back with the same request object in onSendDownloadRequestResult.
     */
    @Mock(type = MockType.SCENE, name = "PushScene.push")
    void push(DownloadRequest request);

    interface SceneListener extends Scene.Listener {
        @Mock(type = MockType.CALLBACK, name = "onSendDownloadRequestResult")
        void onSendDownloadRequestResult(Result result, DownloadRequest request);
    }
}
