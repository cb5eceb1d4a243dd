/*
 * Validates and submits a highlight post made of a cover, pictures, videos, topics and an anchor.
 * publishHighlight checks the basic inputs, sets a shared publishing flag and passes the arguments
 * on through ReflectUtil. callPublishHighlightResult later clears that flag; on SUCCESS it posts
 * the file paths and extra data to the server, then reports to the listener.
 * checkHighlightContentMetadata, checkPictureRule and checkSize test media counts, total bytes,
 * dimensions, aspect ratio and MIME type against HighlightRulesData. checkAppVersion compares the
 * client app version with a minimum.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.scene.HighlightScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.config.HighlightRulesData
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.Serializable
import java.lang.reflect.Type
import java.util.HashMap

class HighlightSceneImpl : HighlightScene {

    /**
     * Set by a successful claim in publishHighlight and cleared by callPublishHighlightResult. It
     * is changed only through the synchronized tryChangePublishFrequencyTag, so at most one
     * publish is in progress at a time.
     */
    private var isPublishing = false

    /**
     * May be null; every notification uses ?., so results are silently dropped when no listener is
     * set.
     */
    private var mResultListener: HighlightScene.SceneListener? = null//高能镜头请求结果的回调

    val TAG = "HighlightScene"

    /**
     * These are the minimum width and height in landscape; checkSize swaps them in portrait, so
     * there 1280 bounds the height and 720 the width.
     */
    private val MiniWidth = 1280 //最小宽

    private val MiniHeight = 720 //最小高

    /**
     * Used in a cross-multiplied ratio test rather than a division, so nothing is rounded:
     * 1920x1080 passes because 1080*16 == 1920*9 == 17280.
     */
    private val  WidthScale = 16 //宽高比

    private val  HeightScale = 9  //宽高比

    private val MaxTopicsNum = 3 //最多话题数量

    private val DEFAULT_ICON_URL = "https://cdn.example/obj/cloud-game-files/highlight_anchor_default_icon.png"

    /**
     * Compared against the client app version parsed as a Long in checkAppVersion; smaller values
     * are refused.
     */
    private val MiniVersion = 285_00000L

    override fun getSceneName(): String {
        return HighlightScene.SCENE_NAME
    }

    /**
     * Synchronized compare-and-set on isPublishing that returns true only when the state actually
     * flips. From false, a call with true sets the flag and returns true. A second call with true
     * returns false, which publishHighlight reports as FREQUENT. A call with false while already
     * false also returns false, and callPublishHighlightResult then drops its result.
     */
    @Synchronized
    fun tryChangePublishFrequencyTag(status: Boolean) : Boolean {
        if (isPublishing == status) {
            return false
        }

        isPublishing = status
        return true
    }

    /**
     * 检查图片、视频是否符合规范
     */
    internal fun checkHighlightContentMetadata(pictures: Array<String>?,
                                               videos: Array<String>?,
                                               highlightRulesData: HighlightRulesData) : Boolean {
        // check videos
        if (videos != null) {
            // Videos are checked before pictures, and the first failure returns false without
            // checking the rest.
            val videoRule = highlightRulesData.getVideoRules()
            if (videoRule == null) {
                LogUtils.w(TAG, "videoRule is invalid")
                return false
            }

            // The count limit comes first: with getMaxNum() of 2, three videos fail before any
            // file is opened.
            if (videoRule?.getMaxNum()!! < videos.size) {
                LogUtils.w(TAG, "videos num more than max")
                return false
            } else {
                // The limit is getMaxSize() in units of 1024*1024 bytes, so 10 gives 10,485,760.
                // It bounds the sum of all video file lengths, not each file.
                val videoMaxSize = videoRule.getMaxSize() * 1024 * 1024
                var totalFileSize = 0L
                videos.forEach {
                    val file = File(it)
                    val mmr = MediaMetadataRetriever()
                    // An unreadable path makes setDataSource throw; that video fails the check.
                    try {
                        mmr.setDataSource(it)
                    } catch (e: Exception) {
                        LogUtils.w(TAG, "video: " + file.name + " can not be read: " + e)
                        // Every early exit releases the retriever before returning, just as the
                        // normal path does after its last metadata read.
                        mmr.release()
                        return false
                    }
                    //获得视频文件宽度
                    val widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                    // Missing width or height metadata becomes 0, which checkSize always rejects
                    // because 0 is below both minimums.
                    val width = widthStr?.let { it.toInt() } ?: 0
                    //获得视频文件高度
                    val heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                    val height = heightStr?.let { h -> h.toInt() } ?: 0

                    if (!checkSize(height, width)) {
                        LogUtils.w(TAG, "video: " + file.name + " , height:width is invalid")
                        mmr.release()
                        return false
                    }

                    //获得视频文件 MimeType
                    val mimeType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                    mmr.release()
                    // A null MIME type also compares unequal and fails.
                    if ( !mimeType.equals("video/mp4") ) {
                        LogUtils.w(TAG, "video: " + file.name + " mimeType is not mp4.")
                        return false
                    }

                    // A file's length is added only after it passes every per-file check; the
                    // total is compared once, after the loop.
                    totalFileSize += file.length()

                    LogUtils.i(TAG, "  width:" + width + ", height:" + height + ", mimeType:" + mimeType + ",file :" + file.length())
                }

                if (totalFileSize > videoMaxSize) {
                    LogUtils.w(TAG, "error: totalVideoFileSize > MaxVideoResByte")
                    return false
                }
            }
        }

        //check pictures
        if (pictures != null) {
            val pictureRule = highlightRulesData.getPictureRules()

            if (pictureRule == null) {
                LogUtils.w(TAG, "pictureRule is invalid")
                return false
            }

            // Same count rule as for videos; each picture is then checked for dimensions and type
            // by checkPictureRule.
            if (pictureRule?.getMaxNum()!! < pictures.size) {
                LogUtils.w(TAG, "pictures size " + pictures.size + " more than max")
                return false
            } else {
                // Same units as the video limit, applied to the summed picture lengths.
                val pictureMaxSize = pictureRule.getMaxSize() * 1024 * 1024
                var totalFileSize = 0L
                pictures.forEach {
                    val file = File(it)
                    if (!checkPictureRule(file)) {
                        return false
                    }
                    totalFileSize += file.length()
                }
                if (totalFileSize > pictureMaxSize) {
                    LogUtils.w(TAG, "error: totalPictureFileSize > MaxPictureResByte")
                    return false
                }
            }
        }

        return true
    }

    /**
     * With inJustDecodeBounds set, decodeFile reads only the image header and fills outWidth,
     * outHeight and outMimeType in options without decoding pixels. The dimensions go through the
     * same checkSize as videos, and only PNG or JPEG passes. Returns true when both checks pass.
     */
    fun checkPictureRule(pictureFile: File) : Boolean {
        // Get image size
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(pictureFile.path, options).apply {
            // The values come from options, not from the returned bitmap, which is not decoded in
            // bounds-only mode.
            val imageHeight = options.outHeight
            val imageWidth = options.outWidth

            if (!checkSize(imageHeight, imageWidth)) {
                LogUtils.w(TAG, "picture: " + pictureFile.name + " , height:width is invalid")
                return false
            }

            val mimeType = options.outMimeType

            if (!(mimeType == "image/png" || mimeType == "image/jpeg")) {
                LogUtils.w(TAG, "picture: " + pictureFile.name + " mimeType is not png or jpeg.")
                return false
            }
            LogUtils.i(TAG, " picture:{" + pictureFile.name + "}" +  " width:" + imageWidth + ", height:" + imageHeight + ", mimeType:" + mimeType + ",file :" + pictureFile.length())
        }

        return true
    }

    public override fun setSceneListener(listener: Scene.Listener?) {
        // Narrows the generic listener with as: null is stored as null, but a listener of another
        // type throws ClassCastException.
        setSceneListener(listener as HighlightScene.SceneListener?)
    }

    /**
     * 是否是支持的 app 版本
     */
    fun checkAppVersion() : Boolean {
        // Any failure, such as sdkConfig not being an SdkConfigImpl or a non-numeric version
        // string, lands in the catch and returns false.
        try {
            val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
            val sdkConfigImpl = sdkConfig as SdkConfigImpl
            val appVersionStr = sdkConfigImpl?.clientAppVersion
            // A null version string yields null, which fails the check below.
            val appVersion = sdkConfigImpl?.let { if (appVersionStr == null) null else java.lang.Long.parseLong(appVersionStr) }

            LogUtils.d(TAG, "appVersion: " + appVersion + ", MiniVersion:" + MiniVersion)

            if (appVersion == null || appVersion < MiniVersion ) {
                LogUtils.w(TAG, "Please update app version")
                return false
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "check app version fail: " + e)

            return false
        }
        return true
    }

    /**
     * Accepts only exact 16:9 at or above 1280x720 in landscape, or exact 9:16 at or above
     * 720x1280 in portrait, as chosen by sdkConfig.isLandscape. For example, portrait 1080 wide by
     * 1920 high passes since 1920*9 == 1080*16, while 1080x2340 fails the ratio.
     */
    private fun checkSize(height: Int, width: Int) : Boolean {
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        LogUtils.i(TAG,"checkSize : h:" + height + " ,w:" + width + " , isLandscape: " + sdkConfig.isLandscape)
        if (sdkConfig.isLandscape) {
            return (height >= MiniHeight) && (width >= MiniWidth) && (height  * WidthScale == width * HeightScale)
        } else {
            return (height >= MiniWidth) && (width >= MiniHeight) && (height  * HeightScale == width * WidthScale)
        }
    }

    /**
     * Claims the publishing flag first, so overlapping calls are refused. Each later rule failure
     * goes through callPublishHighlightResult, which releases the flag. Only the cover, the
     * presence of media, the topic count and the icon are checked here; file metadata is checked
     * in checkHighlightContentMetadata.
     */
    override fun publishHighlight(cover: String?,
                                  pictures: Array<String>?,
                                  videos: Array<String>?,
                                  topicsInfo: HighlightScene.HighlightTextInfo?,
                                  anchorInfo: HighlightScene.HighlightAnchor?) {
        LogUtils.i(TAG, "publish Highlight")
        if (!tryChangePublishFrequencyTag(true)) {
            // Reported straight to the listener rather than through callPublishHighlightResult,
            // which would clear the flag held by the publish already in progress.
            mResultListener?.onSendHighlightOrderResult(HighlightScene.PublishResultCode.FREQUENT)
            LogUtils.w(TAG, "Please wait, now publishing")
            return
        }

        // 如果没传cover,提示
        if (cover.isNullOrEmpty()) {
            callPublishHighlightResult(HighlightScene.PublishResultCode.RULES_CHECK_FAIL, null)
            LogUtils.w(TAG, "cover is null")
            return
        }

        // 视频和图片同时为空
        if (pictures.isNullOrEmpty() && videos.isNullOrEmpty()) {
            callPublishHighlightResult(HighlightScene.PublishResultCode.RULES_CHECK_FAIL, null)
            LogUtils.w(TAG, "pictures and videos is all null")
            return
        }

        // 传入的话题数量超过 MaxTopicsNum 个，提示
        if (topicsInfo != null && topicsInfo.topics?.size ?: 0 > MaxTopicsNum) {
            callPublishHighlightResult(HighlightScene.PublishResultCode.RULES_CHECK_FAIL, null)
            LogUtils.w(TAG, "topics number beyond MaxTopicsNum")
            return
        }

        // 没有用户 icon
        if (anchorInfo != null) {
            if (anchorInfo.icon.isNullOrEmpty()) {
                // This changes the caller's anchor object in place.
                anchorInfo.icon = DEFAULT_ICON_URL
            }
        }
        // The arguments are passed on unchanged apart from the icon; isPublishing stays true until
        // callPublishHighlightResult runs.
        ReflectUtil.callExtensionFunctionInEnv(this, "publishHighlight", cover, pictures, videos, topicsInfo, anchorInfo)
    }

    fun setSceneListener(listener: HighlightScene.SceneListener?) {
        mResultListener = listener
    }

    /**
     * 发单结果返回，格式化数据并上报服务端
     * @param result 发单结果
     * @param highlightInfo 相关文件路径、描述文案、用户选择的标签、头像
     */
    internal fun callPublishHighlightResult(result: HighlightScene.PublishResultCode, highlightInfo: HighlightInfo?) {
        // 点高能结果返回
        LogUtils.i(TAG, "callPublishHighlightResult : " + result)

        // If no publish was in progress, the result is discarded and the listener is not called.
        // The flag is cleared before the network request, so a new publish may start while that
        // request is pending.
        if (!tryChangePublishFrequencyTag(false)) {
            return
        }

        // Only SUCCESS contacts the server; every other code goes straight to the listener.
        if (result == HighlightScene.PublishResultCode.SUCCESS) {
            val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
            val postBody: MutableMap<String, Serializable> = HashMap()
            val pkgName = ByteCloudGameSdk.inst().appContext.packageName
            postBody["package_name"] = pkgName
            postBody["token"] = sdkConfig.token
            // Null fields are sent as empty strings, so the map never holds a null.
            postBody["directory_path"] = highlightInfo?.getDirectoryPath() ?: ""
            postBody["picture_files"] = highlightInfo?.getPictureFiles()?.takeIf { it != null } ?: ""
            postBody["video_files"] = highlightInfo?.getVideoFiles()?.takeIf { it != null } ?: ""
            // 描述文案、用户选择的标签、头像
            postBody["extra"] = GsonUtil.toJson(highlightInfo?.getExtra() ?: "")
            LogUtils.i(TAG, "callHighlightPublish : " + GsonUtil.toJson(postBody))


            NetworkClient.inst().postJsonAsync(
                    Api.getFullUrl("/open/highlight/publish"),
                    postBody,
                    object : NetworkClient.CallBack<JsonObject?> {
                        override fun getType(): Type {
                            // TypeToken keeps the generic Body<JsonObject?> type, which erasure
                            // would otherwise drop, for parsing the response.
                            return object : TypeToken<NetworkClient.Body<JsonObject?>?>() {}.type
                        }

                        override fun onResult(response: NetworkClient.HttpResponse<JsonObject?>) {
                            if (!response.isSuccess) {
                                mResultListener?.onSendHighlightOrderResult(HighlightScene.PublishResultCode.PUBLISH_REQUEST_FAIL)
                                return
                            }

                            // 请求高能服务结果
                            val body = response.body
                            // A code other than 0 in the body counts as failure even when the HTTP
                            // request succeeded.
                            if (body == null || body.getCode() != 0) {
                                mResultListener?.onSendHighlightOrderResult(HighlightScene.PublishResultCode.PUBLISH_REQUEST_FAIL)
                                return
                            }

                            // result is always SUCCESS at this point, since only that branch makes
                            // the request.
                            mResultListener?.onSendHighlightOrderResult(result)
                        }
                    }
            )
        } else {
            mResultListener?.onSendHighlightOrderResult(result)
        }
    }

    /**
     * Holds the data passed to callPublishHighlightResult; there its paths and Extra become the
     * fields of the request body.
     */
    class HighlightInfo  {
        // 图片文件路径
        private var pictureFiles: Array<String>? = null

        // 视频文件路径
        private var videoFiles: Array<String>? = null

        // 文件所在目录路径
        private var directoryPath: String? = null

        /**
         * Extra is an inner class, so it can only be created from an existing HighlightInfo, as
         * info.Extra().
         */
        private var extra: Extra? = null

        public fun getPictureFiles(): Array<String>? {
            return pictureFiles
        }

        public fun setPictureFiles(pictureFiles: Array<String>?): Unit {
            this.pictureFiles = pictureFiles
        }

        public fun getVideoFiles(): Array<String>? {
            return videoFiles
        }

        public fun setVideoFiles(videoFiles: Array<String>?): Unit {
            this.videoFiles = videoFiles
        }

        public fun getDirectoryPath(): String? {
            return directoryPath
        }

        public fun setDirectoryPath(directoryPath: String?): Unit {
            this.directoryPath = directoryPath
        }

        public fun getExtra(): Extra? {
            return extra
        }

        public fun setExtra(extra: Extra?): Unit {
            this.extra = extra
        }

        // 其他信息在这一层
        inner class Extra {
            private var textInfo: HighlightScene.HighlightTextInfo? = null

            private var anchor: HighlightScene.HighlightAnchor? = null

            fun getAnchor(): HighlightScene.HighlightAnchor? {
                return anchor
            }

            fun setAnchor(anchor: HighlightScene.HighlightAnchor?) {
                this.anchor = anchor
            }

            fun getTextInfo(): HighlightScene.HighlightTextInfo? {
                return textInfo
            }

            fun setTextInfo(textInfo: HighlightScene.HighlightTextInfo?) {
                this.textInfo = textInfo
            }
        }
    }
}
