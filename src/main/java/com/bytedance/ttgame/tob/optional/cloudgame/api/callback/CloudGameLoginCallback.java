/*
 * One method receives the outcome of every login and logout call that ICloudGameService makes.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;

/** Login result: code 0 with the user's data, or an error code and message with null data. */
public interface CloudGameLoginCallback {
    void onResult(int code, String message, CloudGameLoginData data);
}
