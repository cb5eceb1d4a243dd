/*
 * The HTTP status travels with the message; getStatusCode returns it, and an UploadEvent can carry
 * one such exception.
 */
package jaldalix.optional.cloudgame;

/**
 * Unchecked failure answered by the object-storage server, with its HTTP status.
 */
public class RequestException extends RuntimeException {
    private final int statusCode;

    public RequestException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
