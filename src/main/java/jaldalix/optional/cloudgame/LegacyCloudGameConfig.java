/*
 * Mutable holder for game id, region and stream configuration, with setters that return this for
 * chaining.
 */
package jaldalix.optional.cloudgame;

@Deprecated
public class LegacyCloudGameConfig {

    private String gameId;
    private String region;
    /**
     * Null until setStreamConfig or withDefaultStreamConfig runs; getStreamConfig returns it as
     * is.
     */
    private StreamConfig streamConfig;

    public LegacyCloudGameConfig withDefaultStreamConfig() {
        // Replaces any existing StreamConfig with a fresh one filled by applyDefaults(), so
        // earlier width or height changes made on the old object are dropped.
        this.streamConfig = new StreamConfig().applyDefaults();
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public LegacyCloudGameConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getRegion() {
        return region;
    }

    public LegacyCloudGameConfig setRegion(String region) {
        this.region = region;
        return this;
    }


    public StreamConfig getStreamConfig() {
        return streamConfig;
    }

    public LegacyCloudGameConfig setStreamConfig(StreamConfig streamConfig) {
        this.streamConfig = streamConfig;
        return this;
    }
}
