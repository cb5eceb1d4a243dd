package jaldalix.optional.cloudgame;

import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MiscUtils {
    public static final String TAG = "ByteMsg";

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    public static ParcelFileDescriptor duplicateFileDescriptor(MemoryFile file) {
        try {
            // The descriptor is fetched through reflection. Any failure, from lookup, cast or dup,
            // is printed and gives null.
            Method getFileDescriptor = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            FileDescriptor fileDescriptor = (FileDescriptor) ZeusTransformUtils.preCheckCast(getFileDescriptor.invoke(file), FileDescriptor.class, "jaldalix.plugin.cloudgame");
            // dup returns a new descriptor that the caller owns and must close. It stays separate
            // from the MemoryFile's own.
            return ParcelFileDescriptor.dup(fileDescriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lowercase hex MD5 of the text's default-charset bytes. Null or empty text gives "", and so
     * does a missing MD5 algorithm.
     */
    public static String md5Hex(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] bytes = messageDigest.digest(text.getBytes());
            for (byte b: bytes) {
                int val = b & 0xFF;
                String hex = Integer.toHexString(val);
                // Pads single hex digits, so byte 0x0a gives "0a" and a completed digest is 32
                // characters.
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                result += hex;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
