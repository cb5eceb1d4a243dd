/*
 * Takes Listener registrations through a single register method.
 */
package jaldalix.optional.cloudgame;

public interface ListenerHost {
    void register(Listener callback);
}
