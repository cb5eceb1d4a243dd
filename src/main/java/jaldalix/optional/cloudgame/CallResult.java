package jaldalix.optional.cloudgame;

/**
 * An event handed to a ResultHost by TosUtils.invokeCallback.
 */
public interface CallResult {
}
