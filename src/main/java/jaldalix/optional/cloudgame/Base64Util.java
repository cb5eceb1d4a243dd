/*
 * Encodes bytes as standard padded Base64 and returns bytes, not a String.
 */
package jaldalix.optional.cloudgame;

import java.util.Base64;

public class Base64Util {
    /**
     * Standard Base64 with padding.
     */
    public static byte[] encode(byte[] data) {
        return Base64.getEncoder().encode(data);
    }
}
