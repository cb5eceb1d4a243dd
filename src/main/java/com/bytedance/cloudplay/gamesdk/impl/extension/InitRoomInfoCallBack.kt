/*
 * Applies the room info that init receives: it logs the room, sets landscape from the game size,
 * and passes the info to the recording scene when that scene is a RecordingSceneImpl.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.RecordingSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils

/**
 * Takes the game's orientation from the room info that init asks for, and hands that room info on
 * to the recording scene, whose own request went out before init.
 */
class InitRoomInfoCallBack(private val impl: ByteCloudGameSdkImpl) : Scene.CallBack<RoomInfo> {
    override fun onResult(result: RoomInfo?) {
        LogUtils.i(ByteCloudGameSdkImpl.TAG, "room info: rtc room ${result?.rtcRoomId}")
        // A null room info is logged as null and changes nothing. Width 1920 with height 1080 sets
        // landscape true, and equal sides set it false.
        if (result != null) {
            (impl.mSdkConfig as SdkConfigImpl).setLandscape(result.gameWidth > result.gameHeight)
            (impl.getScene(RecordingScene::class.java) as? RecordingSceneImpl)?.onResult(result)
        }
    }
}
