/*
 * Helpers for process names and text formatting. They resolve the current process name, decide
 * whether a name belongs to the main or push process, check whether a service class is running,
 * and turn bytes or strings into hex or MD5 text. getCurProcessName caches its answer in a static
 * field; it asks ActivityManager first and falls back to reading /proc. Contexts pass through
 * ZeusTransformUtils with the plugin package name before they are used.
 */
package jaldalix.optional.cloudgame;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.ttgame.tob.gradle.compliance.ProcessUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;

public class ProcessNameUtils {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Cached process name written by getCurProcessName on either lookup path, including a null
     * result from the /proc fallback; once it is non-empty, later calls return it without querying
     * again.
     */
    private static String sCurProcessName;

    /**
     * Renders each byte as two uppercase hex digits separated by single spaces, so {0x0A, (byte)
     * 0xFF} gives "0A FF"; an empty array gives "".
     */
    public static String bytesToHexString(byte[] data) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{data}, null, changeQuickRedirect, true, "17c43577dbcdceb66b2145887aeb1937");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps negative bytes into 0..255, so (byte) -1 becomes "ff" rather
            // than a sign-extended "ffffffff"; single digits are zero-padded on the next line.
            String hv = Integer.toHexString(data[i] & 0xFF);
            if (hv.length() == 1) {
                hv = '0' + hv;
            }
            stringBuilder.append(hv).append(" ");
        }
        // trim drops the trailing space left after the last byte.
        return stringBuilder.toString().toUpperCase().trim();
    }

    /**
     * Returns the MD5 digest as 32 lowercase hex characters with no separators, or "" for null or
     * empty input or when MD5 is unavailable; getBytes uses the platform default charset, so the
     * hash of non-ASCII text depends on that charset.
     */
    public static String md5(String string) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{string}, null, changeQuickRedirect, true, "46fbac307b9bfc070d7fc761e1de65c5");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(string.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Formats epoch milliseconds using the default locale's date-time style and the default time
     * zone.
     */
    public static String formatTimestamp(long when) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{Long.valueOf(when)}, null, changeQuickRedirect, true, "528a0c42075ee3a5662f976992daf843");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        DateFormat df = DateFormat.getDateTimeInstance();
        return df.format(new Date(when));
    }

    /**
     * Takes the current name from ProcessUtils, not from this class's cached getCurProcessName,
     * and then applies the same rule as isMainProcessName.
     */
    public static boolean isMainProcess(Context context) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "36511c234a145b510072ef4140f089ee");
        if (RProxy != null) {
            return ((Boolean) RProxy.result).booleanValue();
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        String processName = ProcessUtils.getCurProcessName(wrappedContext);
        // A colon marks a secondary process such as "com.example:push", which never counts as
        // main; any other name must equal the package name exactly, and null gives false.
        if (processName == null || !processName.contains(":")) {
            return processName != null && processName.equals(wrappedContext.getPackageName());
        }
        return false;
    }

    /**
     * Applies the main-process rule to a name the caller already has; with package "com.example",
     * "com.example" is true and "com.example:push" is false.
     */
    public static boolean isMainProcessName(Context context, String processName) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{context, processName}, null, changeQuickRedirect, true, "6b2e42e24842954e88d126be6bcfae1c");
        if (RProxy != null) {
            return ((Boolean) RProxy.result).booleanValue();
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (processName == null || !processName.contains(":")) {
            return processName != null && processName.equals(wrappedContext.getPackageName());
        }
        return false;
    }

    /**
     * Returns the cached name when one is present. Otherwise it finds the getRunningAppProcesses
     * entry whose pid matches this process; if none matches or the query throws, it falls back to
     * reading /proc, and it caches whichever result it gets.
     */
    public static String getCurProcessName(Context context) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "ced9305af5402cfcf3d667dc10d36a34");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        String curProcessName = sCurProcessName;
        if (!StringUtils.isEmpty(curProcessName)) {
            return curProcessName;
        }
        try {
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) ZeusTransformUtils.preCheckCast(wrappedContext.getSystemService("activity"), ActivityManager.class, "jaldalix.plugin.cloudgame");
            // getRunningAppProcesses can return null; iterator() then throws, and the catch below
            // sends control to the /proc fallback.
            Iterator it = activityManager.getRunningAppProcesses().iterator();
            while (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) ZeusTransformUtils.preCheckCast(it.next(), ActivityManager.RunningAppProcessInfo.class, "jaldalix.plugin.cloudgame");
                if (appProcess.pid == pid) {
                    if (Logger.debug()) {
                        Logger.d("Process", "processName = " + appProcess.processName);
                    }
                    String name = appProcess.processName;
                    sCurProcessName = name;
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String processName = getCurProcessNameFromProc();
        sCurProcessName = processName;
        return processName;
    }

    /**
     * Reads /proc/<pid>/cmdline, where the first argument is the process name ended by a NUL byte.
     * The loop stops at that NUL (read returns 0) or at end of stream (-1), and ISO-8859-1 maps
     * each byte to exactly one char. Any failure closes the reader and returns null.
     */
    private static String getCurProcessNameFromProc() {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "327616fc2d897e46c8a7980e20257cae");
        if (RProxy != null) {
            return (String) RProxy.result;
        }
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + Process.myPid() + "/cmdline"), "iso-8859-1"));
            int c;
            StringBuilder processName = new StringBuilder();
            while ((c = cmdlineReader.read()) > 0) {
                processName.append((char) c);
            }
            if (Logger.debug()) {
                Logger.d("Process", "get processName = " + processName.toString());
            }
            String name = processName.toString();
            try {
                cmdlineReader.close();
            } catch (Exception e) {
            }
            return name;
        } catch (Throwable th) {
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (Exception e) {
                }
            }
            return null;
        }
    }

    /**
     * True only for names ending in ":push", such as "com.example:push"; null gives false.
     */
    public static boolean isPushProcess(String processName) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{processName}, null, changeQuickRedirect, true, "55ca0738965307b3fdbb7d7bbab5ae40");
        if (RProxy != null) {
            return ((Boolean) RProxy.result).booleanValue();
        }
        return processName != null && processName.endsWith(":push");
    }

    /**
     * Scans running services for one whose component class name equals the fully qualified name of
     * c; a null context or class, no match, or any exception all give false.
     */
    public static boolean isServiceRunning(Context context, Class<? extends Service> c) {
        PatchProxyResult RProxy = PatchProxy.proxy(new Object[]{context, c}, null, changeQuickRedirect, true, "743d9ba032bdfe1de75133d923327d9b");
        if (RProxy != null) {
            return ((Boolean) RProxy.result).booleanValue();
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (wrappedContext != null && c != null) {
            try {
                // Integer.MAX_VALUE sets no practical limit on how many services are listed.
                Iterator it = ((ActivityManager) ZeusTransformUtils.preCheckCast(wrappedContext.getSystemService("activity"), ActivityManager.class, "jaldalix.plugin.cloudgame")).getRunningServices(Integer.MAX_VALUE).iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) ZeusTransformUtils.preCheckCast(it.next(), ActivityManager.RunningServiceInfo.class, "jaldalix.plugin.cloudgame");
                    if (!(runningServiceInfo == null || runningServiceInfo.service == null || !TextUtils.equals(c.getName(), runningServiceInfo.service.getClassName()))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
