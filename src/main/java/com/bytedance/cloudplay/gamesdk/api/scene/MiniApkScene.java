/*
 * Scene that saves and reads back byte data.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

public interface MiniApkScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "MiniApkScene";

    void saveData(byte[] data);

    /**
     * The data comes back through the callback rather than as a return value.
     */
    void getData(CallBack<byte[]> callBack);
}
