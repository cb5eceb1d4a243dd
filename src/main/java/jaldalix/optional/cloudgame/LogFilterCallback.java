package jaldalix.optional.cloudgame;

/**
 * Filter over log records: accepts returns true to keep a record.
 */
public interface LogFilterCallback {

    boolean accepts(LogEntry logRecord);

    void onFilterChanged(EventSink producer);
}
