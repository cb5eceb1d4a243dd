/*
 * Contract that ByteCloudGameSdk and its implementation both fulfil. It covers version queries,
 * the deprecated result reports, two ways to start, cloud state, messaging and scene lookup.
 * Asynchronous answers come back through InitCallBack or Scene.CallBack rather than as return
 * values.
 */
package com.bytedance.cloudplay.gamesdk.api;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;

import org.json.JSONObject;

/** What a game calls on the cloud-game SDK, through {@link ByteCloudGameSdk#inst()}. */
public interface ByteCloudGameSdkApi {
    String getBuildVersion();

    int getSdkVersionCode();

    String getSdkVersionName();

    @Deprecated
    void reportLoginResult(Result result);

    @Deprecated
    void reportLoginResult(Result result, String message);

    @Deprecated
    void reportOrderRequest(String orderId, Result result);

    @Deprecated
    void reportOrderRequest(String orderId, Result result, String message);

    /** Detects the cloud runtime, then sets up the cloud (or local) scenes; the result comes to callBack. */
    void init(Context appContext, String appId, String identifyId, InitCallBack callBack);

    /** Only detects the cloud runtime; initCloudScene or initLocalScene follows. */
    void initEnv(Context appContext, String identifyId, InitCallBack callBack);

    /**
     * The second step after initEnv when running in the cloud.
     */
    void initCloudScene(String appId, InitCallBack callBack);

    /**
     * The second step after initEnv when not running in the cloud.
     */
    void initLocalScene(String appId, InitCallBack callBack);

    boolean isRunningCloud();

    void sendToClient(String message);

    Context getAppContext();

    SdkConfig getSdkConfig();

    void getGameExtra(Scene.CallBack<JSONObject> callBack);

    /**
     * Delivers the cloud device's room through the callback; the example shows the value can be
     * null.
     */
    void getRoomInfo(Scene.CallBack<RoomInfo> callBack);

    /**
     * Same signature as GameScene.exitCloud.
     */
    void exitCloud(Scene.CallBack<Result> callBack);

    <S extends Scene<?>> S getScene(Class<? extends S> clazz);

    /**
     * Ends the SDK session that init started.
     */
    void destroy();
}
