package jaldalix.optional.cloudgame;

/**
 * The outcome of an object copy, handed to a CopyResultCallback.
 */
public class CopyResult {
}
