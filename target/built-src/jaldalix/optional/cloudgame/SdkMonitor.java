package jaldalix.optional.cloudgame;

/**
 * Adds nothing to HeartBeatMonitor. It is the type SdkMonitorRegistrar accepts.
 */
public interface SdkMonitor extends HeartBeatMonitor {
}
