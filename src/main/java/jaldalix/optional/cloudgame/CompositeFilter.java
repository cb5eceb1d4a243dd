/*
 * Combines several LogFilterCallback filters into one: a record is accepted only when every child
 * filter accepts it, and an empty composite accepts everything. The composite holds one EventSink
 * and hands it to each child, both when setSink is called and when a child is added, so all
 * children report to the same sink. Each method returns early, or returns the patched value, when
 * PatchProxy.proxy gives a non-null result.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeFilter implements LogFilterCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Kept in insertion order with no duplicates; add and remove are the only writers.
     */
    private List<LogFilterCallback> filters = new ArrayList();
    /**
     * Last sink given to setSink, or null before then; children added later receive this value.
     */
    private EventSink sink;

    public CompositeFilter() {
    }

    @Override
    public boolean accepts(LogEntry record) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{record}, this, changeQuickRedirect, false, "5baeedde3cc70c39120eb6c9b42b2937");
        if (result != null) {
            return (Boolean) result.result;
        }
        return this.acceptsAll(record);
    }

    @Override
    public void setSink(EventSink eventSink) {
        if (PatchProxy.proxy(new Object[]{eventSink}, this, changeQuickRedirect, false, "c621e1135f14df81725f8bdc14d55c03") != null) {
            return;
        }
        // The sink is stored first so that children added afterwards get it through add; then it
        // is pushed to every current child.
        this.sink = (EventSink) ZeusTransformUtils.wrapperContextForParams(eventSink, EventSink.class, "jaldalix.plugin.cloudgame");
        Iterator<LogFilterCallback> iterator = this.filters.iterator();

        while (iterator.hasNext()) {
            LogFilterCallback filter = iterator.next();
            ((LogFilterCallback) ZeusTransformUtils.preCheckCast(filter, LogFilterCallback.class, "jaldalix.plugin.cloudgame")).setSink(this.sink);
        }

    }

    private boolean acceptsAll(LogEntry record) {
        boolean accepted = true;
        PatchProxyResult result = PatchProxy.proxy(new Object[]{record}, this, changeQuickRedirect, false, "d92dc4e62c7592b5ca96e3ef7797887b");
        if (result != null) {
            return (Boolean) result.result;
        }

        LogFilterCallback filter;
        // Uses &= rather than &&, so every child's accepts runs even after one rejects. For
        // children that accept, reject, accept, the running result is true, false, false.
        for (Iterator<LogFilterCallback> iterator = this.filters.iterator(); iterator.hasNext(); accepted &= ((LogFilterCallback) ZeusTransformUtils.preCheckCast(filter, LogFilterCallback.class, "jaldalix.plugin.cloudgame")).accepts(record)) {
            filter = iterator.next();
        }

        // Stays true when the list is empty.
        return accepted;
    }

    public void add(LogFilterCallback filter) {
        if (PatchProxy.proxy(new Object[]{filter}, this, changeQuickRedirect, false, "d00a2565436942b2774ae0559b7734c4") != null) {
            return;
        }
        LogFilterCallback wrapped = (LogFilterCallback) ZeusTransformUtils.wrapperContextForParams(filter, LogFilterCallback.class, "jaldalix.plugin.cloudgame");
        // Null and duplicate filters are ignored. A new filter is given the current sink at once,
        // and that sink is null until setSink has run.
        if (wrapped != null && !this.filters.contains(wrapped)) {
            this.filters.add(wrapped);
            wrapped.setSink(this.sink);
        }

    }

    public void remove(LogFilterCallback filter) {
        if (PatchProxy.proxy(new Object[]{filter}, this, changeQuickRedirect, false, "b1773443a8a650c15949657b51dab4ea") != null) {
            return;
        }
        LogFilterCallback wrapped = (LogFilterCallback) ZeusTransformUtils.wrapperContextForParams(filter, LogFilterCallback.class, "jaldalix.plugin.cloudgame");
        // Removes the matching child by equals, and a filter that isn't present is ignored; the
        // removed filter keeps the sink it was given.
        this.filters.remove(wrapped);
    }
}
