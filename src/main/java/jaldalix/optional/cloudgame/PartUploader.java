/*
 * One call per part: upload takes a request and returns that part's result.
 */
package jaldalix.optional.cloudgame;

/**
 * Sends one part to the object-storage server; a refused request throws RequestException.
 */
public interface PartUploader {
    UploadPartResult upload(UploadPartRequest request);
}
