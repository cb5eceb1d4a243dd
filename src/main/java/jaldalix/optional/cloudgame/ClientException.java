/*
 * Keeps the message and the underlying cause, so the original throwable stays reachable through
 * getCause.
 */
package jaldalix.optional.cloudgame;

/**
 * Unchecked failure on the client side of an object-storage call.
 */
public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
