/*
 * A recording handle the game holds. Each operation sets its pending state, then asks
 * RecordingSceneImpl to send the command, passing itself so the scene can later set or roll back
 * the state. updateState always saves the previous state in lastState, which gives the one step of
 * history that rollback needs. When the handle is garbage collected, the scene is told its session
 * id and final state.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.scene.Record;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recording and its state: 0 new, 1 starting or resuming, 2 recording, 3 pausing or stopping,
 * 4 paused, 6 ended, 7 highlight generated, -1 failed. An operation moves it to its pending state;
 * the scene sets the next state from the ack, or puts back the last state when the ack fails.
 */
public class RecordImpl implements Record {
    private final RecordingSceneImpl scene;
    private String sessionId;
    private int state;
    private int lastState;

    public RecordImpl(RecordingSceneImpl scene) {
        this.scene = scene;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public int getRecordState() {
        return state;
    }

    int getLastState() {
        return lastState;
    }

    /**
     * Only one earlier state is kept, so two updates before an ack lose the first. For example,
     * resume from 4 paused sets state 1 and lastState 4, and a failed ack then puts back 4.
     */
    void updateState(int newState) {
        lastState = state;
        state = newState;
    }

    @Override
    public boolean start() {
        return operate(1, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_START, null);
    }

    @Override
    public boolean pause() {
        return operate(3, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_PAUSE, null);
    }

    @Override
    public boolean resume() {
        return operate(1, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_RESUME, null);
    }

    @Override
    public boolean stop() {
        return operate(3, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_STOP, null);
    }

    @Override
    public boolean publish(String gameEvent) {
        // Unlike the other operations, publish sends without changing the state first.
        return scene.sendOperating(this, RecordingSceneImpl.CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE, gameEvent);
    }

    private boolean operate(int pendingState, String opt, String gameEvent) {
        updateState(pendingState);
        return scene.sendOperating(this, opt, gameEvent);
    }

    /**
     * A JSONException from put is dropped, and the keys added so far stay. A null sessionId
     * removes the key rather than storing null.
     */
    JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
            json.put("state", state);
        } catch (JSONException ignore) {
        }
        return json;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs on the garbage collector's finalizer thread, so onRecordFinalize is called off the
        // main thread.
        scene.onRecordFinalize(sessionId, state);
        super.finalize();
    }
}
