package com.bytedance.cloudplay.gamesdk.api.scene;

public interface MessageScene extends Scene<MessageScene.SceneListener> {
    String SCENE_NAME = "MessageScene";

    /** Sends a custom message to the player's client; returns its message id, or null when not sent. */
    String sendCloudGameMessage(String message);

    interface SceneListener extends Scene.Listener {
        void onReceive(String message, String messageId);

        void onSendResult(int code, String messageId);
    }
}
