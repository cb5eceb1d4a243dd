/*
 * Public entry object of the cloud-game SDK. It holds no state of its own: every instance method
 * forwards to ByteCloudGameSdkImpl.INSTANCE, which is fetched again on each call, and the two
 * static proxy methods go to the WsChannelManager singleton. So all configuration, scene and
 * session state lives in those two objects, and any instance of this class behaves the same as
 * inst().
 */
package com.bytedance.cloudplay.gamesdk.api;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy;
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;

import org.json.JSONObject;

/** The SDK's entry point: each call hands on to the implementation. */
public class ByteCloudGameSdk implements ByteCloudGameSdkApi {
    /**
     * Created eagerly when the class loads. The implicit public constructor still allows other
     * instances, but they forward to the same implementation.
     */
    private static final ByteCloudGameSdk INSTANCE = new ByteCloudGameSdk();

    /** Looked up on each call: the implementation builds its scenes, which call back in here. */
    private static ByteCloudGameSdkApi impl() {
        return ByteCloudGameSdkImpl.INSTANCE;
    }

    public static ByteCloudGameSdk inst() {
        return INSTANCE;
    }

    /** The host's long link to the open platform; set before init. */
    public static void setWsChannelProxy(IWsChannelProxy proxy) {
        // The proxy is stored in WsChannelManager, not here, so getWsChannelProxy returns whatever
        // that manager currently holds.
        WsChannelManager.inst().setWsChannelProxy(proxy);
    }

    public static IWsChannelProxy getWsChannelProxy() {
        return WsChannelManager.inst().getWsChannelProxy();
    }

    @Override
    public String getBuildVersion() {
        return impl().getBuildVersion();
    }

    @Override
    public int getSdkVersionCode() {
        return impl().getSdkVersionCode();
    }

    @Override
    public String getSdkVersionName() {
        return impl().getSdkVersionName();
    }

    @Override
    @Deprecated
    public void reportLoginResult(Result result) {
        // Deprecated, but still forwarded unchanged, so the implementation decides what a report
        // does now.
        impl().reportLoginResult(result);
    }

    @Override
    @Deprecated
    public void reportLoginResult(Result result, String message) {
        impl().reportLoginResult(result, message);
    }

    @Override
    @Deprecated
    public void reportOrderRequest(String orderId, Result result) {
        impl().reportOrderRequest(orderId, result);
    }

    @Override
    @Deprecated
    public void reportOrderRequest(String orderId, Result result, String message) {
        impl().reportOrderRequest(orderId, result, message);
    }

    @Override
    public void init(Context appContext, String appId, String identifyId, InitCallBack callBack) {
        // The outcome comes only through callBack, so callers must wait for it before relying on
        // isRunningCloud or getSdkConfig.
        impl().init(appContext, appId, identifyId, callBack);
    }

    @Override
    public void initEnv(Context appContext, String identifyId, InitCallBack callBack) {
        // The first half of a two-step start; the scene setup is left to initCloudScene or
        // initLocalScene.
        impl().initEnv(appContext, identifyId, callBack);
    }

    @Override
    public void initCloudScene(String appId, InitCallBack callBack) {
        impl().initCloudScene(appId, callBack);
    }

    @Override
    public void initLocalScene(String appId, InitCallBack callBack) {
        impl().initLocalScene(appId, callBack);
    }

    @Override
    public boolean isRunningCloud() {
        return impl().isRunningCloud();
    }

    @Override
    public void sendToClient(String message) {
        impl().sendToClient(message);
    }

    @Override
    public Context getAppContext() {
        return impl().getAppContext();
    }

    @Override
    public SdkConfig getSdkConfig() {
        return impl().getSdkConfig();
    }

    @Override
    public void getGameExtra(Scene.CallBack<JSONObject> callBack) {
        impl().getGameExtra(callBack);
    }

    @Override
    public void getRoomInfo(Scene.CallBack<RoomInfo> callBack) {
        impl().getRoomInfo(callBack);
    }

    @Override
    public void exitCloud(Scene.CallBack<Result> callBack) {
        impl().exitCloud(callBack);
    }

    @Override
    public <S extends Scene<?>> S getScene(Class<? extends S> clazz) {
        // The class is passed through unchanged, and the cast to S rests on the implementation
        // returning an instance of clazz.
        return impl().getScene(clazz);
    }

    @Override
    public void destroy() {
        // Forwarded like the rest; this class keeps nothing that would need clearing.
        impl().destroy();
    }
}
