/*
 * Marker type with no methods; ListenerHost.register takes its implementations.
 */
package jaldalix.optional.cloudgame;

public interface Listener {
}
