/*
 * Builds a request signature. The parameters are sorted by key, pairs with null or empty values
 * are dropped, and the rest are joined as key=value with &. Then "&secret=" and the secret are
 * appended, and the whole string is hashed with MD5 into lowercase hex. md5 and toHexString also
 * work as standalone helpers.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class SignUtils {
    public static String genParamsSignature(String secret, Map<String, ? extends Object> parameters) {
        Map<String, Object> params = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(parameters, Map.class, "jaldalix.plugin.cloudgame");
        // A null or empty map returns "" without hashing, even when a secret is given.
        if (params != null && !params.isEmpty()) {
            int count = params.size();
            String[] keys = new String[count];
            params.keySet().toArray(keys);
            // Natural String order compares UTF-16 code units case-sensitively, so key "B" sorts
            // before "a".
            Arrays.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });
            StringBuilder sb = new StringBuilder();
            for(int n = 0; n < count; n++) {
                Object value = params.get(keys[n]);
                // Example: {b=2, a=1, c=""} with secret s builds "a=1&b=2&secret=s"; c is skipped
                // because its value is empty.
                if (value != null && value.toString().length() > 0) {
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(keys[n]).append("=").append(value.toString());
                }
            }
            // Appended unconditionally, so when every value is dropped the string starts with
            // "&secret="; a null secret appends the text "null".
            sb.append("&secret=").append(secret);
            return SignUtils.md5(sb.toString(), true);
        } else {
            return "";
        }
    }

    private static final char[] HEX_SYMBOL_LOWERCASE = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_SYMBOL = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    public static String md5(String input, boolean lowerCase) {
        if (input != null && !input.isEmpty()) {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(input.getBytes());
                return toHexString(bytes, lowerCase);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public static String toHexString(byte[] bytes, boolean lowerCase) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking before the shift keeps the index in 0..15 despite the sign. Byte 0xAB (-85)
            // gives (0xA0)>>4 = 10, so 'a' or 'A'. The next line takes the low nibble 0x0B, giving
            // 'b' or 'B'.
            sb.append(lowerCase ? HEX_SYMBOL_LOWERCASE[(b & 0xf0) >> 4] : HEX_SYMBOL[(b & 0xf0) >> 4]);
            sb.append(lowerCase ? HEX_SYMBOL_LOWERCASE[b & 0x0f] : HEX_SYMBOL[b & 0x0f]);
        }
        return sb.toString();
    }
}
