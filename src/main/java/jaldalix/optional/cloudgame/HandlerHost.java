/*
 * Takes EventHandler registrations through a single register method.
 */
package jaldalix.optional.cloudgame;

public interface HandlerHost {
    void register(EventHandler callback);
}
