/*
 * Gson target for the highlight rules reply, read-only after parsing: the limits for each media
 * kind, the upload storage and the folder path.
 */
package com.bytedance.cloudplay.gamesdk.impl.config;

import com.bytedance.cloudplay.gamesdk.impl.utils.UploaderUtils;
import com.google.gson.annotations.SerializedName;

/**
 * The open platform's rules for a highlight post (/open/highlight/rules/get): per media kind, the
 * most files and their most total size in megabytes. A kind without rules is null.
 */
public class HighlightRulesData {
    @SerializedName("video_rules")
    private Rules videoRules;
    @SerializedName("picture_rules")
    private Rules pictureRules;
    /**
     * HighlightRulesCallBack fails the publish with PUBLISH_REQUEST_FAIL when this is null.
     */
    @SerializedName("storage")
    private UploaderUtils.Storage storage;
    /**
     * May be null; HighlightRulesCallBack uses "" in that case.
     */
    @SerializedName("root_path")
    private String rootPath;

    public Rules getVideoRules() {
        return videoRules;
    }

    public Rules getPictureRules() {
        return pictureRules;
    }

    /** Where the post's media are uploaded: the storage's address and credentials, and the folder. */
    public UploaderUtils.Storage getStorage() {
        return storage;
    }

    public String getRootPath() {
        return rootPath;
    }

    public static class Rules {
        /**
         * Primitive fields: a rules object that lacks max_num or max_size leaves 0 there, not
         * null. A maxSize of 50 means 50 MB.
         */
        @SerializedName("max_num")
        private int maxNum;
        @SerializedName("max_size")
        private long maxSize;

        public int getMaxNum() {
            return maxNum;
        }

        /**
         * In megabytes.
         */
        public long getMaxSize() {
            return maxSize;
        }
    }
}
