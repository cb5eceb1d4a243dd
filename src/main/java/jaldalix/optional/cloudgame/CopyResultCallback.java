package jaldalix.optional.cloudgame;

/**
 * Receives the CopyResult of a copy operation through onResult.
 */
public interface CopyResultCallback {
    void onResult(CopyResult result);
}
