/*
 * Mirrors a LogDispatcher's records as a list. Sink callbacks may run on any thread, but each only
 * posts its change to the main looper, so records and adapter are touched on one thread in arrival
 * order. The adapter shows the filtered subset, which showAll rebuilds from records.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import jaldalix.optional.cloudgame.CompositeFilter;
import jaldalix.optional.cloudgame.EventSink;
import jaldalix.optional.cloudgame.LogDispatcher;
import jaldalix.optional.cloudgame.LogEntry;
import jaldalix.optional.cloudgame.LogFilterCallback;

/**
 * The log records a LogDispatcher sends it, newest last, showing those its filter accepts. Records
 * may come from any thread; the list changes on the main thread.
 */
public class LogListView extends ListView implements EventSink {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Every record received since the last sendAll, clear or pause, whether filtered or not.
     */
    private final List<LogEntry> records = new ArrayList<>();
    private final ArrayAdapter<LogEntry> adapter;
    private LogFilterCallback logFilter;

    public LogListView(Context context) {
        this(context, null);
    }

    public LogListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Backed by its own ArrayList rather than records, so adding to, removing from or clearing
        // the adapter leaves the full list alone.
        adapter = new ArrayAdapter<LogEntry>(context, android.R.layout.simple_list_item_1, new ArrayList<>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The colour is set on every call, both ways, because a recycled row may still
                // carry the other colour.
                view.setTextColor(getItem(position).getLevel() >= LogDispatcher.LEVEL_ERROR ? Color.RED : Color.WHITE);
                return view;
            }
        };
        setAdapter(adapter);
    }

    /** The filter flushes this view when it changes, and the list is filtered again. */
    public void setLogFilter(CompositeFilter logFilter) {
        this.logFilter = logFilter;
        logFilter.setSink(this);
        flush();
    }

    private boolean accepts(LogEntry record) {
        return logFilter == null || logFilter.accepts(record);
    }

    private void showAll() {
        adapter.clear();
        for (LogEntry record : records) {
            if (accepts(record)) {
                adapter.add(record);
            }
        }
    }

    @Override
    public void sendAll(Queue<LogEntry> all) {
        // Copied on the calling thread, so later changes to the dispatcher's queue don't reach the
        // posted task.
        List<LogEntry> copy = new ArrayList<>(all);
        handler.post(() -> {
            records.clear();
            records.addAll(copy);
            showAll();
        });
    }

    @Override
    public void sendEvent(LogEntry record) {
        handler.post(() -> {
            records.add(record);
            // New records are appended, so the list stays oldest first without a rebuild.
            if (accepts(record)) {
                adapter.add(record);
            }
        });
    }

    @Override
    public void removeEvent(LogEntry record) {
        handler.post(() -> {
            // Removed from both lists. If the filter had hidden the record, the adapter removal
            // finds nothing.
            records.remove(record);
            adapter.remove(record);
        });
    }

    /** No longer a listener: the records are dropped until the next sendAll. */
    @Override
    public void pause() {
        handler.post(() -> {
            records.clear();
            adapter.clear();
        });
    }

    /** The dispatcher was cleared. */
    @Override
    public void clear() {
        handler.post(() -> {
            records.clear();
            adapter.clear();
        });
    }

    @Override
    public void flush() {
        // Posted rather than run directly, so it comes after every change already queued and runs
        // on the main thread.
        handler.post(this::showAll);
    }
}
