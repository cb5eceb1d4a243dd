/*
 * Marks objects that a CallbackHost can register; declares no methods.
 */
package jaldalix.optional.cloudgame;

public interface Callback {
}
