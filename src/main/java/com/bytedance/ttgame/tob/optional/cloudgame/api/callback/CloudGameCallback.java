/*
 * Typed success-or-failure callback; getEncryptDeviceInfo uses it with a String result.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface CloudGameCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String message);
}
