package com.bytedance.cloudplay.gamesdk.impl.config;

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

    public Rules getVideoRules() {
        return videoRules;
    }

    public Rules getPictureRules() {
        return pictureRules;
    }

    public static class Rules {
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
