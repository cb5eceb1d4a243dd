/*
 * Static logger that sends messages to the Android log and, when setup enables it, appends them to
 * a file per day and cid in a folder under CloudFileUtils' storage directory. Each level method
 * checks the two flags and writes through the synchronized writeToFile. File output stays silent
 * until cid is known, so setup must run first with a CidInfo; setup also removes files dated more
 * than clearBefore days ago.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

import com.cloudplay.messagesdk.entity.CidInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class SdkLogger {
    /**
     * 是否输出日志到Android终端
     */
    public static boolean logToConsole;
    /**
     * Names the current log file and gates file output; while null, writeToFile drops every
     * message.
     */
    public static String cid;
    /**
     * 是否输出日志到文件
     */
    private static boolean logToFile;
    /**
     * Age limit in days for cleanOldLogs: on the 20th at noon the cutoff is noon on the 10th, so
     * files dated the 10th or earlier are deleted and the 11th stays.
     */
    private static int clearBefore = 10;
    private static String logDir = "HmMessageSdkLog";
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Gives the date prefix of each file name and is also used to parse it back in cleanOldLogs.
     */
    private static SimpleDateFormat dirFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void w(String tag, String msg) {
        if (logToConsole) {
            Log.w(tag, msg);
        }
        if (logToFile) {
            writeToFile("w", tag, msg);
        }
    }

    /**
     * Unlike the other levels, always reaches the Android log, whatever logToConsole says.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        if (logToFile) {
            writeToFile("e", tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (logToConsole) {
            Log.d(tag, msg);
        }
        if (logToFile) {
            writeToFile("d", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (logToConsole) {
            Log.i(tag, msg);
        }
        if (logToFile) {
            writeToFile("i", tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (logToConsole) {
            Log.v(tag, msg);
        }
        if (logToFile) {
            writeToFile("v", tag, msg);
        }
    }

    // Synchronized, like parseLogDate, because the shared date formats are not thread-safe.
    private static synchronized void writeToFile(String logType, String tag, String msg) {
        if (cid == null) {
            return;
        }
        FileWriter fstream = null;
        Date date = new Date();
        String now = dirFormat.format(date);

        StringBuilder sb = new StringBuilder();
        // Each line reads timestamp-level-tag:message.
        sb.append(format.format(date)).append("-")
                .append(logType).append("-")
                .append(tag).append(":")
                .append(msg);

        File dir = new File(CloudFileUtils.getStorageDir(), logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Name is the day, a dash, then cid, e.g. yyyy-MM-dd-abc.log; cleanOldLogs reads the date
        // as the text before the last dash.
        File file = new File(dir.getPath(), now + "-" + cid + ".log");
        try {
            // Append mode, so every call on one day adds to the same file and a new day starts a
            // new one.
            fstream = new FileWriter(file, true);
            BufferedWriter out = new BufferedWriter(fstream);
            out.write(sb.toString());
            out.newLine();
            out.close();
            fstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null cidInfo keeps any cid set earlier; cleanup runs only when file logging is turned on.
     */
    public static void setup(boolean enableLog2File, CidInfo cidInfo) {
        logToFile = enableLog2File;
        if (cidInfo != null) {
            cid = cidInfo.getCid();
        }
        if (logToFile) {
            cleanOldLogs();
        }
    }

    public static void cleanOldLogs() {
        Date clearDate = getClearBeforeTime();
        File dir = new File(CloudFileUtils.getStorageDir(), logDir);
        File[] files = dir.listFiles();
        // listFiles gives null when the folder does not exist yet, which this check also covers.
        if (files == null || files.length <= 0) return;
        for (File file : files) {
            String filename = file.getName();
            int index = filename.lastIndexOf("-");
            String dateStr = filename.substring(0, index);
            Date date = parseLogDate(dateStr);
            // parseLogDate gives null for names not starting with a date, so those files are kept.
            if (file.exists() && date != null && date.before(clearDate)) {
                file.delete();
            }
        }
    }

    private static Date getClearBeforeTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DATE);
        // Calendar is lenient by default, so a day below 1 rolls back into the previous month,
        // e.g. the 3rd minus 10 days lands late in the month before.
        calendar.set(Calendar.DATE, day - clearBefore);
        return calendar.getTime();
    }

    /**
     * Returns null when the text does not begin with a yyyy-MM-dd date.
     */
    private static synchronized Date parseLogDate(String date) {
        try {
            return dirFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

}
