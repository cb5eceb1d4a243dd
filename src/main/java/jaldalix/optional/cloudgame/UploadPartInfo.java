/*
 * completed, etag and checksum start as false, null and 0 and are set through Lombok setters;
 * offset and partSize locate the part in the file.
 */
package jaldalix.optional.cloudgame;

import lombok.Getter;
import lombok.Setter;

/**
 * One part of a file in a multipart upload, as the checkpoint keeps it.
 */
@Getter
@Setter
public class UploadPartInfo {
    private int partNumber;
    private long offset;
    private long partSize;
    private boolean completed;
    private String etag;
    private long checksum;

    public UploadPartInfo(int partNumber, long offset, long partSize) {
        this.partNumber = partNumber;
        this.offset = offset;
        this.partSize = partSize;
    }
}
