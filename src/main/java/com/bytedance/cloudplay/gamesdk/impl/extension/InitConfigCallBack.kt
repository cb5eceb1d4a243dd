/*
 * Parses the extra two ways, as a raw JSONObject for optional keys and as OpenCloudGameInfo for
 * the session fields, and fails init if either parse fails. It then writes the shared config and
 * the endpoints before connecting.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.config.PackageInfo
import com.bytedance.cloudplay.gamesdk.impl.extension.CloudExtension.Companion.connectToOpenPlatformInCloud
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager

import jaldalix.optional.cloudgame.CloudGame
import jaldalix.optional.cloudgame.JsonUtils

import org.json.JSONObject

/**
 * What init does once the cloud device's extra is in: the SDK config takes the session's ids and
 * the open platform's addresses, monitoring starts, the open-platform link connects, and the
 * caller hears the result.
 */
class InitConfigCallBack(private val impl: ByteCloudGameSdkImpl, private val callBack: InitCallBack?) :
    CloudGame.ResultCallback<String> {

    override fun receive(extra: String?) {
        val json = try {
            // A null extra becomes "", which JSONObject rejects, so a missing extra ends in the
            // failure branch.
            JSONObject(extra ?: "")
        } catch (e: Exception) {
            null
        }
        val info = JsonUtils.fromJson(extra, OpenCloudGameInfo::class.java)
        if (json == null || info == null) {
            LogUtils.e(ByteCloudGameSdkImpl.TAG, "init config fail, extra: $extra")
            callBack?.onResult(Result.create(Result.FAIL.code, "invalid cloud game extra"))
            return
        }
        // Assumes the SDK config is a SdkConfigImpl; the cast throws otherwise.
        val config = impl.mSdkConfig as SdkConfigImpl
        config.setExtra(json)
        config.setToken(info.token)
        config.setGameId(info.gameId)
        config.setSubChannel(info.subChannel)
        config.setCloudDeviceId(info.cloudDeviceId)
        // optString turns the nested object into its JSON text for a second parse. Only a
        // successfully parsed result replaces the shared package info.
        JsonUtils.fromJson(json.optString("package_info"), PackageInfo::class.java)?.let {
            ConfigHelper.getConfig().setPackageInfo(it)
        }
        // optString gives "" for an absent key and empty values are skipped, so the existing
        // addresses stay.
        json.optString("open_api_url").takeIf { it.isNotEmpty() }?.let { Api.setBaseUrl(it) }
        json.optString("open_ws_url").takeIf { it.isNotEmpty() }?.let { WsChannelManager.wsChannelUrl = it }

        impl.mAppCtx?.let { impl.initMonitor(it, config, info) }
        // Runs after the URL assignments, so any address taken from this extra is already in
        // place.
        WsChannelManager.inst().connectToOpenPlatformInCloud(config)
        // Success reflects only the parse and apply steps; nothing from the connect call feeds
        // into it.
        callBack?.onResult(Result.SUCCESS)
    }
}
