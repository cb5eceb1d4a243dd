/*
 * A user authorisation and a phone authorisation each report a Result and an auth code;
 * onRequestAuthError reports only a Result.
 */
package com.bytedance.cloudplay.gamesdk.impl.douyinapi;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

/** Results of the player's account authorisation, as the account scene receives them. */
public interface DouYinAuthResultCallBack {
    void onDouYinUserAuthResult(Result result, String authCode);

    void onDouYinPhoneAuthResult(Result result, String authCode);

    void onRequestAuthError(Result result);
}
