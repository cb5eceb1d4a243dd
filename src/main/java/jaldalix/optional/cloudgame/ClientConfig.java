package jaldalix.optional.cloudgame;

/**
 * The client configuration handed to an event tracker or a legacy client option; opaque to
 * these files.
 */
public class ClientConfig {
}
