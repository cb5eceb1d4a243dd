/*
 * Checks the log filters and LogDispatcher's record buffer against CountingSink, which tallies
 * every EventSink call. The filters combine through CompositeFilter, and a filter change is
 * reported to the composite's sink as a flush. The dispatcher pushes buffered records, new
 * records, evictions, clears and pauses to its listeners.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.junit.Test;

public class LogFiltersTest {

    private static LogEntry entry(int level, String tag) {
        // Only level and tag vary; the time, message and last argument are fixed because the
        // filters do not use them.
        return new LogEntry(1L, level, tag, "m", null);
    }

    /** Counts what a sink is told, as the debug float's log view would be. */
    static class CountingSink implements EventSink {
        int flushes, added, removed, cleared, paused, sentAll;

        /**
         * Records the queue's size at the moment of the call, which is what a newly added sink
         * gets handed.
         */
        public void sendAll(Queue<LogEntry> records) { sentAll = records.size(); }
        public void sendEvent(LogEntry record) { added++; }
        public void removeEvent(LogEntry record) { removed++; }
        public void pause() { paused++; }
        public void clear() { cleared++; }
        public void flush() { flushes++; }
    }

    @Test
    public void levelAndTagFiltersKeepOnlyMatchingRecordsAndFlushTheSinkOnChange() {
        LevelFilter level = new LevelFilter(LogDispatcher.LEVEL_INFO);
        // An INFO filter keeps INFO and, as the composite checks below show, ERROR as well, but
        // drops DEBUG.
        assertTrue(level.accepts(entry(LogDispatcher.LEVEL_INFO, "a")));
        assertFalse(level.accepts(entry(LogDispatcher.LEVEL_DEBUG, "a")));

        TagFilter tags = new TagFilter();
        assertTrue("no tags keeps every record", tags.accepts(entry(1, "any")));
        tags.addTags("net");
        assertFalse(tags.accepts(entry(1, "ui")));
        assertTrue(tags.accepts(entry(1, "net")));

        CountingSink sink = new CountingSink();
        CompositeFilter all = new CompositeFilter();
        assertTrue("an empty composite keeps every record", all.accepts(entry(1, "ui")));
        all.add(level);
        all.add(tags);
        // The sink is set after the filters are added, yet their later changes still reach it, so
        // the composite passes the sink on to its children.
        all.setSink(sink);
        // A record must pass every child: the tag filter drops "ui" and the level filter drops
        // DEBUG.
        assertFalse(all.accepts(entry(LogDispatcher.LEVEL_ERROR, "ui")));
        assertFalse(all.accepts(entry(LogDispatcher.LEVEL_DEBUG, "net")));
        assertTrue(all.accepts(entry(LogDispatcher.LEVEL_ERROR, "net")));

        level.setLevel(LogDispatcher.LEVEL_INFO);
        assertEquals("the same level is no change", 0, sink.flushes);
        level.setLevel(LogDispatcher.LEVEL_ERROR);
        tags.removeTags("net");
        // Each real change flushes once: the new level is one, removing the tag is another, giving
        // 2.
        assertEquals(2, sink.flushes);
        all.remove(tags);
        // With the tag filter gone, only the ERROR level applies, so an ERROR record tagged "ui"
        // now passes.
        assertTrue(all.accepts(entry(LogDispatcher.LEVEL_ERROR, "ui")));
    }

    @Test
    public void dispatcherBuffersFiltersEvictsAndTellsItsSinks() {
        LogDispatcher dispatcher = new LogDispatcher();
        dispatcher.log(LogDispatcher.LEVEL_DEBUG, null, "one");
        CountingSink sink = new CountingSink();
        dispatcher.addListener(sink);
        // The line logged before addListener is buffered and handed over through sendAll, so the
        // count is 1.
        assertEquals("a new sink gets what is buffered", 1, sink.sentAll);

        dispatcher.log(LogDispatcher.LEVEL_ERROR, "b", "two");
        List<LogEntry> errors = dispatcher.getRecords(new LevelFilter(LogDispatcher.LEVEL_ERROR));
        assertEquals(1, errors.size());
        assertEquals("b", errors.get(0).getTag());
        // A null filter returns every buffered record.
        assertEquals(2, dispatcher.getRecords(null).size());
        assertEquals(new ArrayList<>(List.of("null", "b")).size(), dispatcher.getTags().size());

        for (int i = 0; i < 2100; i++) {
            dispatcher.log(LogDispatcher.LEVEL_INFO, "c", "x");
        }
        // 2102 lines were logged in all, and the buffer keeps at most 2001, so the oldest ones are
        // dropped and each drop goes out as removeEvent.
        assertTrue(dispatcher.getRecords(null).size() <= 2001);
        assertTrue("the oldest records are evicted", sink.removed > 0);
        // The first, untagged line is among those evicted, and its tag entry disappears once no
        // buffered record uses it.
        assertFalse("an untagged line's tag goes with it", dispatcher.getTags().contains("null"));

        dispatcher.clear();
        assertEquals(0, dispatcher.getRecords(null).size());
        // One clear() reaches the sink as exactly one clear call.
        assertEquals(1, sink.cleared);
        dispatcher.removeListener(sink);
        dispatcher.log(LogDispatcher.LEVEL_INFO, "d", "after");
        assertEquals(1, sink.paused);
        // Counts the ERROR line plus the 2100 loop lines; the first line came through sendAll, and
        // the line logged after removal is not counted.
        assertEquals(2101, sink.added);

        dispatcher.clear();
        dispatcher.log(LogDispatcher.LEVEL_INFO, null, "untagged");
        // Whatever tag an untagged line is filed under, building a TagFilter from getTags()
        // matches it.
        TagFilter picked = new TagFilter(dispatcher.getTags().toArray(new String[0]));
        assertEquals("picking the tag an untagged line is filed under shows it", 1, dispatcher.getRecords(picked).size());
    }
}
