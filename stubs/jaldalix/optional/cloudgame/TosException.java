// Stand-in for the object-storage client's failure.
package jaldalix.optional.cloudgame;

public class TosException extends RuntimeException {
    public TosException(String message, Throwable cause) {
        super(message, cause);
    }
}
