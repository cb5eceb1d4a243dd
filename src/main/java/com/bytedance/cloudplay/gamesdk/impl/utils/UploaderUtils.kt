/*
 * Uploads a batch of picture and video files to object storage and reports the storage key of
 * each. uploadHighlightObject builds a TosClient from a Storage record and saves it in the
 * companion field. It then starts a thread that calls putObjectFromFile for every picture and then
 * every video, naming each object under rootPath. The collected keys go to the optional callback
 * on that thread, or false with empty arrays if a TosException is thrown.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

import com.google.gson.annotations.SerializedName
import jaldalix.optional.cloudgame.PutObjectFromFileInput
import jaldalix.optional.cloudgame.PutObjectFromFileOutput
import jaldalix.optional.cloudgame.PutObjectInput
import jaldalix.optional.cloudgame.TosClient
import jaldalix.optional.cloudgame.TosClientBuilder
import jaldalix.optional.cloudgame.TosException

internal class UploaderUtils {

    /**
     * Connection and credential settings with Gson field names. uploadHighlightObject passes
     * region, endPoint, accessKey, secretKey and sessionToken to the client builder and bucketName
     * to every put. Each field defaults to an empty string.
     */
    class Storage {

        @SerializedName("end_point")
        var endPoint: String = ""

        @SerializedName("region")
        var region: String = ""

        @SerializedName("access_key_id")
        var accessKey: String = ""

        @SerializedName("secret_access_key")
        var secretKey: String = ""

        @SerializedName("session_token")
        var sessionToken: String = ""

        @SerializedName("bucket")
        var bucketName: String = ""
    }

    companion object {

        private const val TAG = "UploaderUtils"
        /**
         * The client the last call to uploadHighlightObject built. Each call's uploads keep the
         * client that call built, so a later call does not move them to its storage.
         */
        private var tosClient: TosClient? = null

        /**
         * Returns null without a client.
         */
        private fun putObjectFromFile(client: TosClient?, bucketName: String, filePath: String, objectKey: String): PutObjectFromFileOutput? {
            val putObjectInput = PutObjectInput()
                .setBucket(bucketName)
                .setKey(objectKey)
            // The safe call skips the upload when client is null and throws nothing, so the caller
            // still records the key.
            return client?.putObjectFromFile(
                PutObjectFromFileInput()
                    .setPutObjectInput(putObjectInput)
                    .setFilePath(filePath)
            )
        }

        /**
         * Returns as soon as the thread starts, and results arrive only through callback. Keys
         * come back in the same order as the input paths, with pictures and videos in separate
         * arrays.
         */
        fun uploadHighlightObject(
            pictures: Array<String>,
            videos: Array<String>,
            rootPath: String,
            uploadParameter: Storage,
            callback: ((isSuccess: Boolean, pictures: Array<String>?, videos: Array<String>?) -> Unit)?
        ) {
            // Each call builds a fresh client and replaces the one in the companion field. The
            // runnable reads the local copy taken below.
            tosClient =
                TosClientBuilder()
                    .build(
                        uploadParameter.region,
                        uploadParameter.endPoint,
                        uploadParameter.accessKey,
                        uploadParameter.secretKey,
                        uploadParameter.sessionToken
                    )
            val client = tosClient
            // Uploads run on a background thread; the callback is invoked from that thread
            Thread(
                object : Runnable {

                    override fun run() {
                        try {
                            LogUtils.e(
                                TAG,
                                "uploadHighlightObject picture size ${pictures.size}, video size ${videos.size}"
                            )
                            // Each list's current size becomes the index in the next key. Indices
                            // run 0, 1, 2 within pictures and start again from 0 within videos.
                            val videoKeys = mutableListOf<String>()
                            val pictureKeys = mutableListOf<String>()
                            // Files are put one at a time, all pictures before any video.
                            for (picture in pictures) {
                                // The key is rootPath, "/", the current epoch milliseconds, "_", the
                                // file's index and an extension. For example, root "hl" at 1234 ms
                                // gives "hl/1234_0.png".
                                val imageTosKey = "${rootPath}/${System.currentTimeMillis()}_${pictureKeys.size}.png"
                                val info =
                                    putObjectFromFile(client, uploadParameter.bucketName, picture, imageTosKey)
                                // 图片上报到tos的相对key
                                pictureKeys.add(imageTosKey)
                                LogUtils.d(
                                    TAG,
                                    "put picture ${picture} requestInfo: ${info?.getRequestInfo()}"
                                )
                            }
                            for (video in videos) {
                                // Uses the same key scheme with .mp4. Because the video index
                                // restarts at 0, root "hl" can give both "hl/1234_0.png" and
                                // "hl/1240_0.mp4". Index and extension keep the keys from one call
                                // distinct even when timestamps repeat.
                                val videoTosKey = "${rootPath}/${System.currentTimeMillis()}_${videoKeys.size}.mp4"
                                val info =
                                    putObjectFromFile(client, uploadParameter.bucketName, video, videoTosKey)
                                // 视频上报到tos的相对key
                                videoKeys.add(videoTosKey)
                                LogUtils.d(
                                    TAG,
                                    "put video ${video} requestInfo: ${info?.getRequestInfo()}"
                                )
                            }
                            // Reports success even when both input arrays are empty. Each key is
                            // recorded whatever putObjectFromFile returned.
                            callback?.invoke(
                                true,
                                pictureKeys.toTypedArray(),
                                videoKeys.toTypedArray()
                            )
                        } catch (e: TosException) {
                            LogUtils.e(TAG, "uploadHighlightObject failed $e")
                            // On a TosException the callback gets false and empty arrays, not
                            // null. Keys for files already put before the failure are not
                            // reported.
                            callback?.invoke(
                                false,
                                emptyArray(),
                                emptyArray()
                            )
                            e.printStackTrace()
                        }
                    }
                }
            ).start()
        }
    }
}
