/*
 * Both values are immutable strings; an unsigned 64-bit checksum above Long.MAX_VALUE still fits
 * as text.
 */
package jaldalix.optional.cloudgame;

/**
 * The server's answer to a part upload: the part's etag and its CRC-64 as unsigned decimal text.
 */
public class UploadPartResult {
    private final String etag;
    private final String checksum;

    public UploadPartResult(String etag, String checksum) {
        this.etag = etag;
        this.checksum = checksum;
    }

    public String getEtag() {
        return etag;
    }

    public String getChecksum() {
        return checksum;
    }
}
