package jaldalix.optional.cloudgame;

/**
 * Single-method callback with no arguments, so a lambda can implement it.
 */
public interface CloseListener {
    void onClose();
}
