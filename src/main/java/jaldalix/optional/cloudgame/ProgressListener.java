/*
 * Callback given the bytes done so far and the total expected.
 */
package jaldalix.optional.cloudgame;

/**
 * Passed with an upload part request to the uploader.
 */
public interface ProgressListener {
    void onProgress(long consumedBytes, long totalBytes);
}
