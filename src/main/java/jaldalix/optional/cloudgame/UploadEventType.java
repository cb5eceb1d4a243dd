/*
 * Outcome of one part upload: succeeded, failed, or aborted.
 */
package jaldalix.optional.cloudgame;

public enum UploadEventType {
    UploadEventUploadPartSucceed,
    UploadEventUploadPartFailed,
    UploadEventUploadPartAborted
}
