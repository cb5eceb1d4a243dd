/*
 * Handle to one recording session on the cloud device.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * One recording of the game on the cloud device. Each operation returns whether it was sent; its
 * outcome comes to RecordingScene.SceneListener.
 */
public interface Record {
    String getSessionId();

    /**
     * The state as an int; onRecordStateChange reports the previous value next to this one.
     */
    int getRecordState();

    boolean start();

    boolean pause();

    boolean resume();

    boolean stop();

    /** Publishes the recorded highlight, with the game event it shows. */
    boolean publish(String gameEvent);
}
