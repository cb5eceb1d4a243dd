package jaldalix.optional.cloudgame;

import java.io.IOException;

/**
 * An IOException carrying a numeric error code. The code field is package-private and has no
 * getter.
 */
public class ErrorCodeException extends IOException {
    int errorCode;

    public ErrorCodeException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
