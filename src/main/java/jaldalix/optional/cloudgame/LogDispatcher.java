/*
 * Keeps an in-memory log of at most 2000 entries, tracks the newest timestamp per tag, and mirrors
 * each change to registered EventSink listeners. append evicts the oldest entry when the buffer is
 * full, then stores and broadcasts the new one. A sink added later first receives the whole buffer
 * through sendAll.
 */
package jaldalix.optional.cloudgame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogDispatcher {

    private static final int MAX_RECORDS = 2000;

    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private Queue<LogEntry> records = new ConcurrentLinkedQueue<>();
    /**
     * Maps each tag to the timestamp of its newest record, with a null tag stored as "null"; its
     * keys are what getTags reports.
     */
    private Map<String, Long> lastTimes = new HashMap<>();

    private List<EventSink> listeners = new ArrayList<>();

    public void log(int level, String tag, String message) {
        append(level, tag, message, null);
    }

    public void append(int level, String tag, String msg, Throwable tr) {
        LogEntry record = new LogEntry(System.currentTimeMillis(), level, tag, msg, tr);
        // Evict the oldest record once the buffer is full
        if (records.size() >= MAX_RECORDS) {
            LogEntry evicted = records.remove();
            if (evicted != null) {
                Long time = lastTimes.get(String.valueOf(evicted.tag));
                // The tag is dropped only when the evicted record was its newest. If "net" was
                // last logged at 500 and that record is evicted, "net" goes; if a later "net"
                // record at 700 exists, the entry stays.
                if (time != null && time == evicted.timestamp) {
                    lastTimes.remove(String.valueOf(evicted.tag));
                }
                notifyRemoved(evicted);
            }
        }
        records.offer(record);
        lastTimes.put(record.tag == null ? "null" : record.tag, record.timestamp);
        notifyAdded(record);
    }

    public void clear() {
        records.clear();
        lastTimes.clear();
        notifyCleared();
    }

    public List<LogEntry> getRecords(LogFilterCallback callback) {
        List<LogEntry> allRecords = new ArrayList<>();
        for (LogEntry record : records) {
            // A null callback accepts every record, and the result is a new list.
            if (callback == null || callback.accepts(record)) {
                allRecords.add(record);
            }
        }
        return allRecords;
    }

    private void notifyAdded(LogEntry record) {
        for (EventSink sink : listeners) {
            sink.sendEvent(record);
        }
    }

    private void notifyRemoved(LogEntry record) {
        for (EventSink sink : listeners) {
            sink.removeEvent(record);
        }
    }

    private void notifyCleared() {
        for (EventSink sink : listeners) {
            sink.clear();
        }
    }

    public void addListener(EventSink listener) {
        listeners.add(listener);
        listener.sendAll(records);
    }

    public void removeListener(EventSink listener) {
        listeners.remove(listener);
        listener.pause();
    }

    public Set<String> getTags() {
        // Returns the map's live key view, so it changes as records are added, evicted or cleared.
        return lastTimes.keySet();
    }
}
