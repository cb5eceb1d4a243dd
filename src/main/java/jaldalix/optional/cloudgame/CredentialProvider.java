package jaldalix.optional.cloudgame;

/**
 * The session credentials a legacy client option carries; opaque to these files.
 */
public interface CredentialProvider {
}
