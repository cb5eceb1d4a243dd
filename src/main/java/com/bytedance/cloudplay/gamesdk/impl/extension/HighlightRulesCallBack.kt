/*
 * Continues a highlight publish once the rules request returns, and every outcome reports through
 * callPublishHighlightResult. A failed request, a non-zero code, or missing data or storage gives
 * PUBLISH_REQUEST_FAIL. Media that break the rules give RULES_CHECK_FAIL, and a failed upload
 * gives PUBLISH_REQUEST_FAIL. Otherwise the uploaded keys go into a HighlightInfo with SUCCESS.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene
import com.bytedance.cloudplay.gamesdk.impl.config.HighlightRulesData
import com.bytedance.cloudplay.gamesdk.impl.scene.HighlightSceneImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.utils.UploaderUtils
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

/**
 * Gets the highlight rules: the media are checked against them, uploaded with the storage they
 * name, and the post is published through the scene.
 */
class HighlightRulesCallBack(
    private val scene: HighlightSceneImpl,
    private val pictures: Array<String>?,
    private val videos: Array<String>?,
    private val cover: String,
    private val anchorInfo: HighlightScene.HighlightAnchor?,
    private val topicsInfo: HighlightScene.HighlightTextInfo?
) : NetworkClient.CallBack<HighlightRulesData> {

    /**
     * An anonymous TypeToken subclass keeps the generic Body<HighlightRulesData> type, which a
     * plain class literal would lose to erasure.
     */
    override fun getType(): Type = object : TypeToken<NetworkClient.Body<HighlightRulesData>>() {}.type

    override fun onResult(response: NetworkClient.HttpResponse<HighlightRulesData>) {
        val rules = if (response.isSuccess && response.body.code == 0) response.body.data else null
        val storage = rules?.storage
        if (rules == null || storage == null) {
            scene.callPublishHighlightResult(HighlightScene.PublishResultCode.PUBLISH_REQUEST_FAIL, null)
            return
        }
        // Only the pictures and videos are checked; the cover is not.
        if (!scene.checkHighlightContentMetadata(pictures, videos, rules)) {
            scene.callPublishHighlightResult(HighlightScene.PublishResultCode.RULES_CHECK_FAIL, null)
            return
        }
        val rootPath = rules.rootPath ?: ""
        // The cover goes first among the pictures: cover "c.jpg" with pictures ["a.jpg"] and no
        // videos uploads ["c.jpg", "a.jpg"] and an empty video array.
        UploaderUtils.uploadHighlightObject(arrayOf(cover) + (pictures ?: emptyArray()), videos ?: emptyArray(),
            rootPath, storage) { isSuccess, pictureKeys, videoKeys ->
            if (!isSuccess) {
                scene.callPublishHighlightResult(HighlightScene.PublishResultCode.PUBLISH_REQUEST_FAIL, null)
                return@uploadHighlightObject
            }
            val info = HighlightSceneImpl.HighlightInfo()
            // Carries the same rootPath the upload used, which is "" when the rules gave none.
            info.setDirectoryPath(rootPath)
            info.setPictureFiles(pictureKeys)
            info.setVideoFiles(videoKeys)
            info.setExtra(info.Extra().apply {
                setAnchor(anchorInfo)
                setTextInfo(topicsInfo)
            })
            scene.callPublishHighlightResult(HighlightScene.PublishResultCode.SUCCESS, info)
        }
    }
}
