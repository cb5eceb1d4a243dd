/*
 * Marker type with no methods; HandlerHost.register accepts its implementations.
 */
package jaldalix.optional.cloudgame;

public interface EventHandler {
}
