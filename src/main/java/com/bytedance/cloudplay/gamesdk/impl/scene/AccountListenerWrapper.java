/*
 * Wraps the game's AccountScene listener so that onCheckTokenResult always reaches it on the main
 * thread. A call already on the main looper goes straight through; any other is posted to the
 * shared main Handler in SceneUtils.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene;

import java.util.Map;

/** Hands the game's account listener its results on the main thread. */
class AccountListenerWrapper implements AccountScene.SceneListener {
    private final AccountScene.SceneListener listener;

    AccountListenerWrapper(AccountScene.SceneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckTokenResult(Result result, String token, Map<String, ?> extra) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onCheckTokenResult(result, token, extra);
        } else {
            // The posted call runs after this method returns, so the listener sees the result
            // later than the caller's own next steps.
            SceneUtils.sMainHandler.post(() -> listener.onCheckTokenResult(result, token, extra));
        }
    }
}
