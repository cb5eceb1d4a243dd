/*
 * Declares everything a game calls on the cloud-game plug-in: login flows, payment, messaging with
 * the player's client, session queries and device info. Asynchronous calls answer through the
 * callback types, while queries such as isLogin or getAccessToken return their value directly. The
 * game-account login comes in two forms: loginByGameAccount in one call, or
 * loginByGameAccountGPTokenBefore for the cloud token followed by loginByGameAccountGPTokenAfter
 * with the game's login info.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameGetGPTokenCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler;

/**
 * What a game calls on the cloud-game plug-in, got from the host's ServiceManager.
 */
public interface ICloudGameService extends IService {
    void login(CloudGameLoginCallback callback);

    void loginByGameAccount(CloudGameLoginInfo gameLoginInfo, CloudGameLoginCallback callback);

    void loginByGameAccountGPTokenBefore(CloudGameGetGPTokenCallback callback);

    void loginByGameAccountGPTokenAfter(CloudGameLoginInfo gameLoginInfo, CloudGameLoginCallback callback);

    void logoutByGameAccount(CloudGameLoginCallback callback);

    boolean isLogin();

    int getAgeType();

    String getAccessToken();

    void pay(CloudGamePayInfo info, CloudGamePayCallback callback);

    boolean isRunningCloud();

    void exitCloud();

    String getRiskControlInfo();

    String getCpExtra();

    String getCloudGameLaunchScene();

    void sendMessage(GameCustomMessage customMessage, MessageCallback callback);

    void registerMessageHandler(MessageHandler messageHandler);

    void unregisterMessageHandler(MessageHandler messageHandler);

    /**
     * Returns the plain device info directly, while the encrypted form arrives later through a
     * callback.
     */
    String getDeviceInfo();

    void getEncryptDeviceInfo(CloudGameCallback<String> callback);
}
