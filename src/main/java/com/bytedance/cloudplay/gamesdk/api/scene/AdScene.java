/*
 * Scene that requests ads, with or without extra parameters.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Map;

public interface AdScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "AdScene";

    void requestAd();

    /**
     * The extra map is passed along with the request; its keys are not defined here.
     */
    void requestAd(Map<String, Object> extra);

    interface AdListener extends Scene.Listener {
        /**
         * The outcome of the request comes apart from onWatchAdResult, which reports the watching.
         */
        void onRequestAdResult(Result result, Map<String, Object> extra);

        void onWatchAdResult(Result result, Map<String, Object> extra);
    }
}
