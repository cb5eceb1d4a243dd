/*
 * Scene that sends pay orders and reports the outcome in two steps.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;

public interface PayScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "PayScene";

    void sendPayOrder(PayOrder order);

    interface SceneListener extends Scene.Listener {
        /**
         * The first step: whether the order was sent.
         */
        void onSendPayOrderResult(Result result, String orderId);

        /**
         * The second step: what the player's client did with the payment.
         */
        void onClientPayResult(Result result, String orderId);
    }
}
