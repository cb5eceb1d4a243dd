package jaldalix.optional.cloudgame;

/**
 * Callback reporting the outcome of an operation.
 */
public interface ResultCallback {

    /**
     * Called with the outcome.
     *
     * @param success whether the operation succeeded
     * @param msg     accompanying message
     */
    void onResult(boolean success, String msg);
}
