/*
 * Reads small text files about installed packages from fixed paths, one on the system partition
 * and the rest under the external storage root, and turns some of them into CidInfo and PayStrInfo
 * objects. Every method first offers its arguments to PatchProxy with changeQuickRedirect, and a
 * non-null result is returned in place of the method body. readFile does the actual reading, while
 * the package readers build their paths from getStorageDir. readPayStrInfo also writes
 * CloudConstants.apiBaseUrl, so calling it changes state shared with the rest of the program.
 */
package jaldalix.optional.cloudgame;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.cloudplay.messagesdk.entity.CidInfo;
import com.cloudplay.messagesdk.entity.PayStrInfo;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class CloudFileUtils {
    private static String TAG = "FileAccess";
    /**
     * Static with no initializer, so it starts null; every PatchProxy.proxy call in this class
     * receives it.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String readHmcpInfo() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "bb13269431d6c3f1055ffbf87f1cbf17");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        // Reads from the system partition rather than external storage; a missing file yields
        // null.
        return readFile("/system/hmcp-info");
    }

    public static CidInfo readCidInfo(String pkg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{pkg}, null, changeQuickRedirect, true,
                "948283884d2f836cf722c623161c83fc");
        if (proxyResult != null) {
            return (CidInfo) proxyResult.result;
        }
        // When getStorageDir returns null, string concatenation puts the literal text null at the
        // start of this path.
        String data = readFile(getStorageDir() + String.format("/hmcp-apkinfos/%s-cid", pkg));
        // Missing and empty files both give null.
        if (data == null || data.equals("")) {
            return null;
        }

        // Text with no comma, or with only one, makes a substring call throw; the catch prints the
        // trace and the method falls through to return null.
        try {
            // Content is "cid,algorithm,sign"
            String cid = data.substring(0, data.indexOf(","));
            // Everything between the first and last comma becomes the algorithm, so for a,b,c,d
            // the cid is a, the algorithm is b,c and the sign is d.
            String algorithm = data.substring(data.indexOf(",") + 1, data.lastIndexOf(","));
            String sign = data.substring(data.lastIndexOf(",") + 1);
            return new CidInfo(cid, algorithm, sign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String readApkInfo(String pkg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{pkg}, null, changeQuickRedirect, true,
                "d5fd8cb86be8e56f926b20cfe028b43e");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        // Returns the raw file text with line breaks removed, or null when the file is missing.
        return readFile(getStorageDir() + String.format("/hmcp-apkinfos/%s.info", pkg));
    }

    /**
     * Reads the Base64-encoded auth info file for the given package and updates the API base URL
     * when the file provides one.
     *
     * @param pkg package name
     * @return the pay string info, or null if the file is missing or unreadable
     */
    public static PayStrInfo readPayStrInfo(String pkg) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{pkg}, null, changeQuickRedirect, true,
                "61df8ccc38465851c97114f5e4bdf5e2");
        if (proxyResult != null) {
            return (PayStrInfo) proxyResult.result;
        }
        String data = readFile(getStorageDir() + String.format("/hmcp-apkinfos/AuthInfo/%s-AuthInfo.info", pkg));
        // TextUtils.isEmpty covers both the null from a missing file and an empty file.
        if (!TextUtils.isEmpty(data)) {
            PayStrInfo payStrInfo = null;
            try {
                // The whole file is decoded as one Base64 block, already joined by readFile, and
                // turned into text with the platform default charset.
                String retJsonStr = new String(Base64.decode(data.getBytes(), Base64.DEFAULT));
                JSONObject object = new JSONObject(retJsonStr);

                String authUrl = object.optString("authUrl");
                // A missing clientType falls back to TYPE_ZERO, while a missing authUrl or payStr
                // comes back from optString as an empty string.
                int clientType = object.optInt("clientType", CloudConstants.TYPE_ZERO);
                String payStr = object.optString("payStr");

                payStrInfo = new PayStrInfo(clientType, payStr);

                // Only a non-empty authUrl replaces the shared base URL; otherwise the previous
                // value stays.
                if (!TextUtils.isEmpty(authUrl)) {
                    CloudConstants.apiBaseUrl = authUrl;
                }

                Log.d(TAG, "authUrl:" + CloudConstants.apiBaseUrl);
            } catch (Exception e) {
                // Invalid Base64 or JSON lands here and leaves payStrInfo null, which is then
                // returned.
                e.printStackTrace();
            }

            return payStrInfo;
        }
        return null;
    }

    public static String readFile(String path) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{path}, null, changeQuickRedirect, true,
                "b596131c555fbdd50c77cabc6eef9d04");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        File file = new File(path);

        // A missing path is logged and gives null, whereas a read failure still returns whatever
        // text was gathered.
        if (!file.exists()) {
            Log.e(TAG, path + " no exists");
            return null;
        }

        StringBuffer result = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));

            String line = null;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so a file with lines x
                // and y yields xy.
                result.append(line);
            }
            // The finally block closes the reader again, which also covers the case where readLine
            // throws before this line.
            reader.close();

        } catch (IOException e) {
            // Only printed; the partial text read so far is still returned below.
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }

        return result.toString();
    }

    public static String getStorageDir(){
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "bf7da0bdff2d73f7db36f1d85a7c2d8b");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        String sdCard = null;
        // A path is returned only when external storage is mounted; otherwise the result is null
        // and callers concatenate that null into their paths.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdCard;
    }

}
