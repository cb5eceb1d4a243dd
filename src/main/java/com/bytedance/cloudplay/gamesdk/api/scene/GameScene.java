/*
 * Scene that reports which cloud functions the client supports and leaves the cloud.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Set;

public interface GameScene extends Scene<GameScene.SceneListener> {
    String SCENE_NAME = "GameScene";

    /** The cloud functions the player's client supports (see Scene.Function). */
    void checkSupportList(CallBack<Set<String>> callback);

    /**
     * Same signature as ByteCloudGameSdkApi.exitCloud.
     */
    void exitCloud(CallBack<Result> callBack);

    interface SceneListener extends Scene.Listener {
    }
}
