/*
 * Static helpers for a storage client: attaching listeners, callbacks and event handlers to their
 * hosts, delivering a call result, checking multipart part sizes, deleting a local file, deriving
 * a cache key and checking HTTP status codes and list limits. Most methods first pass their
 * arguments to PatchProxy.proxy and, when it returns non-null, return early or return its result
 * instead of running the body; isNonRetriableStatus, clampLimit and the constructor skip that
 * step.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/***
 * Internal utilities.
 */
public class TosUtils {

    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The host is first passed through ZeusTransformUtils.wrapperContextForParams and the returned
     * object is used; register runs only when that object and the callback are both non-null,
     * otherwise the call silently does nothing.
     */
    static void registerCallback(ListenerHost host, final Listener callback) {
        if (PatchProxy.proxy(new Object[]{host, callback}, null, changeQuickRedirect, true, "cbb99a76d74f3447f91c8a5c2564337f") != null) {
            return;
        }
        host = (ListenerHost) ZeusTransformUtils.wrapperContextForParams(host, ListenerHost.class, "jaldalix.plugin.cloudgame");
        if (host != null && callback != null) {
            host.register(callback);
        }
    }
    static void registerCallback(CallbackHost host, final Callback callback) {
        if (PatchProxy.proxy(new Object[]{host, callback}, null, changeQuickRedirect, true, "d8df4ade7e5f3847ea2d12cdf2cd8ea9") != null) {
            return;
        }
        host = (CallbackHost) ZeusTransformUtils.wrapperContextForParams(host, CallbackHost.class, "jaldalix.plugin.cloudgame");
        if (host != null && callback != null) {
            host.register(callback);
        }
    }
    static void registerCallback(HandlerHost host, final EventHandler callback) {
        if (PatchProxy.proxy(new Object[]{host, callback}, null, changeQuickRedirect, true, "94c8923f41400c34a038e2aea83e53d0") != null) {
            return;
        }
        host = (HandlerHost) ZeusTransformUtils.wrapperContextForParams(host, HandlerHost.class, "jaldalix.plugin.cloudgame");
        if (host != null && callback != null) {
            host.register(callback);
        }
    }
    /**
     * Wraps the host the same way as the register overloads, then calls onResult only when neither
     * is null, so a null result is dropped without error.
     */
    static void invokeCallback(ResultHost host, CallResult result) {
        if (PatchProxy.proxy(new Object[]{host, result}, null, changeQuickRedirect, true, "050c7bd44fe8872e8146cdd145383660") != null) {
            return;
        }
        host = (ResultHost) ZeusTransformUtils.wrapperContextForParams(host, ResultHost.class, "jaldalix.plugin.cloudgame");
        if (host != null && result != null) {
            host.onResult(result);
        }
    }

    static void checkPartSize(long partSize) {
        if (PatchProxy.proxy(new Object[]{partSize}, null, changeQuickRedirect, true, "4c9a601f49371698e34ac9952407e3ce") != null) {
            return;
        }
        // Accepts 5 MiB to 5 GiB inclusive: 5242880 passes, 5242879 throws. The trailing 5L makes
        // the last product long, since 1024*1024*1024*5 in int arithmetic would overflow.
        if (partSize < 1024 * 1024 * 5 || partSize > 1024 * 1024 * 1024 * 5L) {
            throw new ClientException("invalid part size, the size must be [5242880, 5368709120]", null);
        }
    }

    /**
     * Synchronized on the class, so deletions through this method run one at a time. Empty paths
     * return at once, directories are never removed, and the boolean from File.delete is ignored.
     */
    static synchronized void deleteFileIfExists(String filePath) {
        if (PatchProxy.proxy(new Object[]{filePath}, null, changeQuickRedirect, true, "e64917c1f7691d40fe1d8b6cbe186696") != null) {
            return;
        }
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * Joins the parts as bucket.key, adding .fileName only when it is not empty (bucket "b", key
     * "k", file "f" gives "b.k.f"), then MD5-hashes and Base64-encodes it. getBytes uses the
     * platform default charset, so non-ASCII parts can hash differently across platforms.
     */
    static String buildCacheKey(String bucket, String key, String fileName) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{bucket, key, fileName}, null, changeQuickRedirect, true, "a38ba4f2a76f83ee41a53d40fea68d57");
        if (proxy != null) {
            return (String) proxy.result;
        }
        StringBuilder k = new StringBuilder(bucket);
        k.append(".");
        k.append(key);
        if (StringUtils.isNotEmpty(fileName)) {
            k.append(".");
            k.append(fileName);
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bs = digest.digest(k.toString().getBytes());
            // URL-safe form of the encoded digest
            return new String(Base64Util.encode(bs)).replace('+', '-').replace('/', '_');
        } catch (NoSuchAlgorithmException e) {
            throw new ClientException("tos: unable to compute md5", e);
        }
    }

    /**
     * True only for 403, 404 and 405; every other code, 5xx included, gives false.
     */
    static boolean isNonRetriableStatus(int code) {
        return code == HttpURLConnection.HTTP_FORBIDDEN || code == HttpURLConnection.HTTP_NOT_FOUND
                || code == HttpURLConnection.HTTP_BAD_METHOD;
    }

    /**
     * Pins the limit into 1..1000: 0 or any negative becomes 1, 5000 becomes 1000.
     */
    static int clampLimit(int limit) {
        if (limit > 1000) {
            return 1000;
        }
        if (limit < 1) {
            return 1;
        }
        return limit;
    }

    TosUtils() {
    }
}
