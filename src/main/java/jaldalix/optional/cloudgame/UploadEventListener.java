package jaldalix.optional.cloudgame;

/**
 * Gets the events of a multipart upload.
 */
public interface UploadEventListener extends ResultHost<UploadEvent> {
}
