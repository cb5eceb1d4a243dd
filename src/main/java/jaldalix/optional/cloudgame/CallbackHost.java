/*
 * Declares a host whose single method, register, takes a Callback.
 */
package jaldalix.optional.cloudgame;

public interface CallbackHost {
    void register(Callback callback);
}
