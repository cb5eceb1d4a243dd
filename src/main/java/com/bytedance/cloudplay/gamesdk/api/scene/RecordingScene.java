/*
 * Scene that creates recordings and receives their outcomes.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

public interface RecordingScene extends Scene<RecordingScene.SceneListener> {
    String SCENE_NAME = "RecordingScene";

    /**
     * Each call yields a separate Record, and its outcomes come to this scene's listener.
     */
    Record newRecording();

    interface SceneListener extends Scene.Listener {
        /**
         * Reports the old state; the new one is read from record.getRecordState().
         */
        void onRecordStateChange(Record record, int oldState, Result result);

        void onRequestStartResult(Record record, Result result);

        void onRequestPauseResult(Record record, Result result);

        void onRequestStopResult(Record record, Result result);

        void onRequestPublishResult(Record record, Result result);

        void onCancelPublishResult(Record record, Result result);
    }
}
