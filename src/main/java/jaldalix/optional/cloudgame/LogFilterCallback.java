package jaldalix.optional.cloudgame;

/**
 * Filter over log records: accepts returns true to keep a record.
 */
public interface LogFilterCallback {

    boolean accepts(LogRecord logRecord);

    void onFilterChanged(EventProducer producer);
}
