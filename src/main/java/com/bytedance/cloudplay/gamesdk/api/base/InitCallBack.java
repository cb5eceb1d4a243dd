/*
 * Receives the single Result of an init step; success is code 0.
 */
package com.bytedance.cloudplay.gamesdk.api.base;

public interface InitCallBack {
    void onResult(Result result);
}
