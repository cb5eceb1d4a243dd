/*
 * Built through Lombok's builder, e.g.
 * UploadPartRequest.builder().partNumber(1).contentLength(n).build(), and afterwards read only
 * through its getters.
 */
package jaldalix.optional.cloudgame;

import java.io.InputStream;

import lombok.Builder;
import lombok.Getter;

/**
 * One part of a multipart upload: where it goes and the bytes it carries.
 */
@Builder
@Getter
public class UploadPartRequest {
    private String bucket;
    private String key;
    private String uploadSessionId;
    private int partNumber;
    private ProgressListener progressListener;
    private UploadRateLimiter rateLimiter;
    private InputStream content;
    private long contentLength;
}
