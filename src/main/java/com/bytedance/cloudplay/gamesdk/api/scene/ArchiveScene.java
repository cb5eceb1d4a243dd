/*
 * Scene that sets up where the player's game archive is kept.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * Typed on its own SceneListener, which declares no methods.
 */
public interface ArchiveScene extends Scene<ArchiveScene.SceneListener> {
    String SCENE_NAME = "ArchiveScene";

    /** Tells the cloud device where this player's archive of this game is kept. */
    void initArchiveConfig();

    interface SceneListener extends Scene.Listener {
    }
}
