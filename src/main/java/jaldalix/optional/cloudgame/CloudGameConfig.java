/*
 * Holds the settings for one cloud game session: auto-play and auto-reconnect flags (both on by
 * default), debug mode (off), stream configuration, game id, region and a credential provider.
 * Instances come only from builder().build(), because the constructor is private. After that, the
 * fluent setters return this for chaining, except setGameId, which returns void. The session
 * context is wrapped through ZeusTransformUtils in the builder setter, again in build(), and in
 * the instance setter.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudGameConfig {

    private boolean autoPlay = true;
    private boolean autoReconnect = true;
    /**
     * Built instances get the builder's value, which defaults to StreamConfig.builder().build(),
     * so it is non-null unless the builder was given null.
     */
    private StreamConfig streamConfig;
    /**
     * Game id and region have no default and stay null until set.
     */
    private String gameId;
    private String region;
    private boolean debugMode = false;
    private CredentialProvider sessionContext;

    /**
     * Private, so the nested Builder, which can assign these fields directly, is the only way to
     * create instances.
     */
    private CloudGameConfig() {
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public StreamConfig getStreamConfig() {
        return streamConfig;
    }

    public String getGameId() {
        return gameId;
    }

    public String getRegion() {
        return region;
    }

    public CredentialProvider getSessionContext() {
        return sessionContext;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public CloudGameConfig setSessionContext(CredentialProvider sessionContext) {
        // Stored after wrapping for the "jaldalix.plugin.cloudgame" plugin, the same call the
        // builder's setter and build() make.
        this.sessionContext = (CredentialProvider) ZeusTransformUtils.wrapperContextForParams(sessionContext, CredentialProvider.class, "jaldalix.plugin.cloudgame");
        return this;
    }

    public CloudGameConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public CloudGameConfig setStreamConfig(StreamConfig streamConfig) {
        this.streamConfig = streamConfig;
        return this;
    }

    public CloudGameConfig setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public CloudGameConfig setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public CloudGameConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public static Builder builder() {
        return new Builder();
    }


    public static final class Builder {

        private String gameId;
        /**
         * Each Builder creates its own default StreamConfig once, and build() hands that same
         * object on. Two configs built from one builder therefore share one StreamConfig, and
         * width changes on one show up in the other.
         */
        private StreamConfig streamConfig = StreamConfig.builder().build();
        private boolean autoPlay = true;
        private boolean autoReconnect = true;
        private boolean debugMode = false;
        private String region;
        private CredentialProvider sessionContext;

        private Builder() {
        }


        public Builder setSessionContext(CredentialProvider sessionContext) {
            this.sessionContext = (CredentialProvider) ZeusTransformUtils.wrapperContextForParams(sessionContext, CredentialProvider.class, "jaldalix.plugin.cloudgame");
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setStreamConfig(StreamConfig streamConfig) {
            this.streamConfig = streamConfig;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setAutoReconnect(boolean autoReconnect) {
            this.autoReconnect = autoReconnect;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current fields, so the builder stays
         * usable and later setter calls do not alter configs already built.
         */
        public CloudGameConfig build() {
            CloudGameConfig conf = new CloudGameConfig();
            conf.autoReconnect = this.autoReconnect;
            conf.gameId = this.gameId;
            conf.streamConfig = this.streamConfig;
            // The provider was already wrapped in Builder.setSessionContext and is passed through
            // the wrapper again here, even when that setter was never called and the field is
            // null.
            conf.sessionContext = (CredentialProvider) ZeusTransformUtils.wrapperContextForParams(this.sessionContext, CredentialProvider.class, "jaldalix.plugin.cloudgame");
            conf.region = this.region;
            conf.autoPlay = this.autoPlay;
            conf.debugMode = this.debugMode;
            return conf;
        }
    }
}
