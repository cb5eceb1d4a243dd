/*
 * Shared base of all scenes. Each scene interface also declares a SCENE_NAME constant.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * A group of cloud calls, got from {@code ByteCloudGameSdk.inst().getScene(...)}. L is the listener
 * type its implementation takes.
 */
public interface Scene<L extends Scene.Listener> {
    String getSceneName();

    /**
     * L restricts which listener type a given scene accepts.
     */
    void setSceneListener(L listener);

    interface Listener {
    }

    /**
     * Single-shot answer of one asynchronous call; T is the result type, for example Boolean in
     * FollowScene.
     */
    interface CallBack<T> {
        void onResult(T result);
    }

    /** Names of the cloud functions that checkSupportList can report. */
    interface Function {
        String LOGIN = "login";
        String PAYMENT = "payment";
        String EXIT = "exit";
    }
}
