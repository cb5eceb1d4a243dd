package jaldalix.optional.cloudgame;

/**
 * The listener a legacy client option carries; opaque to these files.
 */
public interface ClientListener {
}
