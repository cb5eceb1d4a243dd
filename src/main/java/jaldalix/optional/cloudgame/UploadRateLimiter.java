/*
 * A plain mutable holder: rate is 0 until setRate is called.
 */
package jaldalix.optional.cloudgame;

/**
 * Bytes per second an upload may use, handed to the uploader with the part request.
 */
public class UploadRateLimiter {
    private long rate;

    public void setRate(long rate) {
        this.rate = rate;
    }

    public long getRate() {
        return rate;
    }
}
