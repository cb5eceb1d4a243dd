/*
 * All fields start null until set; exception holds a RequestException with its HTTP status, and
 * part an UploadPartInfo.
 */
package jaldalix.optional.cloudgame;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * One event of a multipart upload; the setters chain.
 */
@Getter
@Setter
@Accessors(fluent = true)
public class UploadEvent implements CallResult {
    private String bucket;
    private String key;
    private String uploadId;
    private String uploadSessionId;
    private String filePath;
    private UploadPartInfo part;
    private UploadEventType type;
    private RequestException exception;
}
