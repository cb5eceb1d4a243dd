package jaldalix.optional.cloudgame;

/**
 * Load outcome callback with separate methods for a ready load and a failed one.
 */
public interface LoadCallback {
    void onReady();
    void onFailed();
}
