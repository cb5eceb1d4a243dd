package jaldalix.optional.cloudgame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagFilter implements LogFilterCallback {
    public List<String> tags;

    public TagFilter(String... strings) {
        // The strings are copied into an ArrayList because Arrays.asList is fixed-size, and
        // addAll/removeAll would fail on it.
        this.tags = new ArrayList<>(Arrays.asList(strings));
    }

    private EventSink listener;

    // An empty tag list accepts every record
    // An untagged record goes by "null", the tag LogDispatcher files it under.
    @Override
    public boolean accepts(LogEntry record) {
        if (tags.isEmpty() || tags.contains(String.valueOf(record.getTag()))) {
            return true;
        }
        return false;
    }

    @Override
    public void setSink(EventSink listener) {
        this.listener = listener;
    }

    public void addTags(String... strings) {
        this.tags.addAll(Arrays.asList(strings));
        // The sink set via setSink is flushed so it reapplies the filter. Without a sink,
        // the change is only stored.
        if (this.listener != null) {
            this.listener.flush();
        }
    }

    public void removeTags(String... strings) {
        this.tags.removeAll(Arrays.asList(strings));
        if (this.listener != null) {
            this.listener.flush();
        }
    }
}
