/*
 * Gives the token from loginByGameAccountGPTokenBefore with a map of extras, or a failure code and
 * message.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import java.util.Map;

/** The cloud-game token, before the game's own account login. */
public interface CloudGameGetGPTokenCallback {
    void onSuccess(String token, Map<String, ?> extra);

    void onFailed(int code, String message);
}
