/*
 * Scene that publishes a highlight post with a cover, pictures, videos, text and an anchor.
 */
package com.bytedance.cloudplay.gamesdk.api.scene;

import java.util.List;

public interface HighlightScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "HighlightScene";

    /**
     * Media arrive as plain string arrays, and the text and avatar come in the two holder classes.
     */
    void publishHighlight(String cover, String[] pictures, String[] videos,
                          HighlightTextInfo topicsInfo, HighlightAnchor anchorInfo);

    interface SceneListener extends Scene.Listener {
        void onSendHighlightOrderResult(PublishResultCode code);
    }

    /**
     * Publish outcomes use this enum rather than Result codes.
     */
    enum PublishResultCode {
        SUCCESS, FREQUENT, RULES_CHECK_FAIL, PUBLISH_REQUEST_FAIL, NO_AUTH, VERSION_NOT_SUPPORTED
    }

    /** The post's text and the topics the player picked. */
    class HighlightTextInfo {
        /**
         * A plain public field; nothing sets it by default, so it is null until the caller fills
         * it.
         */
        public String text;
        public List<String> topics;
    }

    /** The avatar shown with the post; a default one is used when the icon is empty. */
    class HighlightAnchor {
        public String icon;
    }
}
