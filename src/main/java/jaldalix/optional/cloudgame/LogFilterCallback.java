package jaldalix.optional.cloudgame;

/**
 * Filter over log records: accepts returns true to keep a record.
 */
public interface LogFilterCallback {

    boolean accepts(LogEntry logRecord);

    /**
     * Gives the sink this filter flushes when its settings change.
     */
    void setSink(EventSink sink);
}
