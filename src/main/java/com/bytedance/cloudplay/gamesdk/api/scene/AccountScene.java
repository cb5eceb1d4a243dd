/*
 * Scene for the player's account, with a listener for token checks and a separate one for ticket
 * checks.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Map;

/**
 * Typed on the base Listener, so setSceneListener accepts either SceneListener or TicketListener.
 */
public interface AccountScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "AccountScene";

    /** Asks the player's client for an auth token; the answer comes to SceneListener.onCheckTokenResult. */
    void requestAuthToken();

    interface SceneListener extends Scene.Listener {
        void onCheckTokenResult(Result result, String token, Map<String, ?> extra);
    }

    interface TicketListener extends Scene.Listener {
        void onCheckTicketResult(Result result, String ticket);
    }
}
