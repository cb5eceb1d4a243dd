/*
 * Holds one log record and renders it as text. toString combines the formatted timestamp, a
 * one-letter level from getLevelName, the tag and the content. When a throwable is present, it
 * also adds the throwable's stack frames from joinStackTrace.
 */
package jaldalix.optional.cloudgame;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogEntry {
    /**
     * The newline puts the date and the time on separate lines; hh is the 12-hour hour field, and
     * formatTimestamp appends the milliseconds separately.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd\nhh:mm:ss", Locale.CHINA);

    long timestamp;
    int level;
    String tag;
    String content;
    Throwable throwable;

    public LogEntry(long timestamp, int level, String tag, String content, Throwable throwable) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.content = content;
        this.throwable = throwable;
    }

    public static String formatTimestamp(long timestamp) {
        // Example: a timestamp ending in 5 ms gives remainder 5, formatted as ".005"; one ending
        // in 567 ms gives ".567".
        long remainderMs = timestamp % 1000;
        return dateFormat.format(timestamp) + String.format(".%03d", remainderMs);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getContent() {
        return content;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public String toString() {
        return formatTimestamp(timestamp) +
                ": [" + getLevelName() +
                "] [" + getTag() + "]: " + getContent() +
                (throwable == null ? "" : "\n" + joinStackTrace(",\n"));
    }

    /**
     * Works like Arrays.toString without brackets. With no throwable it returns "null", and an
     * empty stack gives "[]". Frames A and B with delimiter ", " give "A, B".
     */
    public String joinStackTrace(String delimiter) {
        if (throwable == null) { return "null"; }
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        // iMax is -1 only for an empty stack, which is handled before the loop, so the loop always
        // reaches i == iMax and returns.
        int iMax = stackTrace.length - 1;
        if (iMax == -1) {
            return "[]";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; ; i++) {
            b.append(String.valueOf(stackTrace[i]));
            if (i == iMax)
                return b.toString();
            b.append(delimiter);
        }
    }

    public String getLevelName() {
        // Any level other than the four LogDispatcher constants, unknown values included, prints
        // as "V".
        switch (level) {
            case LogDispatcher.LEVEL_ERROR:
                return "E";
            case LogDispatcher.LEVEL_WARN:
                return "W";
            case LogDispatcher.LEVEL_INFO:
                return "I";
            case LogDispatcher.LEVEL_DEBUG:
                return "D";
            default:
                return "V";
        }
    }
}
