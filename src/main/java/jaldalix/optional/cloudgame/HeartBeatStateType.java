/*
 * Passed with the new interval into HeartBeatInfo for the debug log.
 */
package jaldalix.optional.cloudgame;

/**
 * How a heartbeat ping ended (see HeartBeat).
 */
public enum HeartBeatStateType {
    PONG_RECEIVED, PONG_TIMEOUT
}
