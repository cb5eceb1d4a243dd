/*
 * Callback for results; UploadEventListener receives UploadEvents through it.
 */
package jaldalix.optional.cloudgame;

public interface ResultHost<R extends CallResult> {
    void onResult(R result);
}
