/*
 * Declares operations to send, remove, pause, clear and flush LogEntry records.
 */
package jaldalix.optional.cloudgame;

import java.util.Queue;

public interface EventSink {
    void sendAll(Queue<LogEntry> records);

    void sendEvent(LogEntry record);

    void removeEvent(LogEntry record);

    void pause();

    void clear();

    void flush();
}
