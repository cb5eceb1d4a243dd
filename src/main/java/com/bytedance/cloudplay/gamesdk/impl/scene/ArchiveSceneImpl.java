/*
 * Sends an archive identifier, built from the package id, app id and user id in the current
 * config, to CloudGameManager. If the config or any of the three values is missing, it logs an
 * error and sets nothing. setSceneListener stores nothing, so this scene never calls a listener
 * back.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.scene.ArchiveScene;
import com.bytedance.cloudplay.gamesdk.impl.config.Config;
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper;
import com.bytedance.cloudplay.gamesdk.impl.config.PackageInfo;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import jaldalix.optional.cloudgame.CloudGameManager;

import java.util.Optional;

/**
 * @note 存档场景
 */
public class ArchiveSceneImpl implements ArchiveScene {

    @Override
    public void initArchiveConfig() {
        // Each chain is empty if getConfig returns null or any getter on the way returns null.
        Optional<Long> packageIdOpt = Optional.ofNullable(ConfigHelper.getConfig()).map(Config::getPackageInfo).map(PackageInfo::getPackageId);
        Optional<String> userIdOpt = Optional.ofNullable(ConfigHelper.getConfig()).map(Config::getUserId);
        Optional<Long> appIdOpt = Optional.ofNullable(ConfigHelper.getConfig()).map(Config::getAppId);

        if (!packageIdOpt.isPresent() || !userIdOpt.isPresent() || !appIdOpt.isPresent()) {
            LogUtils.e(getSceneName(), "get config failed, config is null");
            return;
        }

        // Format is packageId/appId_userId; package 12, app 34 and user "u" give "12/34_u".
        CloudGameManager.getInstance().setArchiveInfo(packageIdOpt.get().toString() + "/" + appIdOpt.get().toString() + "_" + userIdOpt.get());
    }

    @Override
    public String getSceneName() {
        // SCENE_NAME is not declared here, so it comes from ArchiveScene or an interface above it.
        return SCENE_NAME;
    }


    @Override
    public void setSceneListener(final SceneListener sceneListener) {

    }
}
