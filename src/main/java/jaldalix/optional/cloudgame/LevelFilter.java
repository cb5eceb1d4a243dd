/*
 * Accepts log entries whose level is at or above a threshold: with threshold 3, levels 3 and 4
 * pass and 2 is rejected. Changing the threshold flushes the sink given through setSink.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class LevelFilter implements LogFilterCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    private int level;
    private EventSink sink;

    public LevelFilter(int level) {
        this.level = level;
    }

    @Override
    public boolean accepts(LogEntry record) {
        return record.level >= this.level;
    }

    public void setLevel(int level) {
        if (PatchProxy.proxy(new Object[]{new Integer(level)}, this, changeQuickRedirect, false, "df7ce339b3fd509328afa2d60a09dab5") != null) {
            return;
        }
        // Only an actual change flushes the sink, and only once a sink has been set; setting the
        // same level does nothing.
        if (level != this.level) {
            this.level = level;
            if (this.sink != null) {
                this.sink.flush();
            }
        }

    }

    @Override
    public void setSink(EventSink eventSink) {
        if (PatchProxy.proxy(new Object[]{eventSink}, this, changeQuickRedirect, false, "93a91152bb7df2744e920dee3ad88f53") != null) {
            return;
        }
        this.sink = (EventSink) ZeusTransformUtils.wrapperContextForParams(eventSink, EventSink.class, "jaldalix.plugin.cloudgame");
    }
}
