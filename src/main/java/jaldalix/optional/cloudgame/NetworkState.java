package jaldalix.optional.cloudgame;

/**
 * The device's network as a ping strategy remembers it (PingStrategy.previousState).
 */
public enum NetworkState {
    NONE, MOBILE, WIFI
}
