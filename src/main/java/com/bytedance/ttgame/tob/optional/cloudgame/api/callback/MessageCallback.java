/*
 * Reports whether a sendMessage call succeeded, or gives its error code and message.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface MessageCallback {
    void onSuccess();

    void onFail(int code, String errorMsg);
}
