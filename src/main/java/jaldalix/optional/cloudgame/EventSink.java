package jaldalix.optional.cloudgame;

import java.util.Queue;

/**
 * Receiver of log records; LevelFilter calls flush on it when its level changes.
 */
public interface EventSink {
    void sendAll(Queue<LogRecord> records);

    void sendEvent(LogRecord record);

    void postEvent(LogRecord record);

    void pause();

    void resume();

    void flush();
}
