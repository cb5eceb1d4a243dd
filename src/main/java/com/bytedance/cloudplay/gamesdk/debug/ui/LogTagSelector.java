/*
 * A scrolling row of toggle labels, one per tag, drawn from a tag collection held by reference.
 * Whenever the tags are set or the view becomes visible, the row is discarded and rebuilt in
 * sorted order, and each label's look is taken from selectedTags. Each tap flips the tag in that
 * set and tells the listener which way it went.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * A scrolling row of the log tags, any number selected. The tag collection may grow after setTags
 * (the logger's live tag set), so the row is rebuilt each time it is shown.
 */
public class LogTagSelector extends HorizontalScrollView {

    public interface OnSelectedTagChangeListener {
        void onTagSelected(String tag);

        void onTagDeselected(String tag);
    }

    private final LinearLayout tagRow;
    /**
     * Outlives the labels: a tag stays in this set even after it leaves the collection, since only
     * a tap removes it.
     */
    private final Set<String> selectedTags = new HashSet<>();
    /**
     * Not copied, so growth in the caller's collection appears at the next refresh.
     */
    private Collection<String> tags;
    private OnSelectedTagChangeListener listener;

    public LogTagSelector(Context context) {
        this(context, null);
    }

    public LogTagSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagRow = new LinearLayout(context);
        tagRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(tagRow);
    }

    public void setTags(Collection<String> tags) {
        this.tags = tags;
        refresh();
    }

    public void setSelectedTagChangeListener(OnSelectedTagChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // tagRow is null only while the superclass constructor runs, so a call made from there
        // does nothing.
        if (visibility == VISIBLE && tagRow != null) {
            refresh();
        }
    }

    private void refresh() {
        tagRow.removeAllViews();
        if (tags == null) {
            return;
        }
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        // Iterates a sorted copy: tags {"net", "auth"} show as auth, net, in natural String order,
        // where upper case sorts before lower.
        for (String tag : new TreeSet<>(tags)) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextColor(Color.WHITE);
            tagView.setPadding(padding, padding, padding, padding);
            showSelected(tagView, selectedTags.contains(tag));
            tagView.setOnClickListener(v -> onTagClick((TextView) v, tag));
            tagRow.addView(tagView);
        }
    }

    private void onTagClick(TextView tagView, String tag) {
        // Set.add returns false for a tag already present, which here means the tap deselects it.
        // The first tap on "net" adds it and reports selected; the second removes it and reports
        // deselected.
        boolean selected = selectedTags.add(tag);
        if (!selected) {
            selectedTags.remove(tag);
        }
        showSelected(tagView, selected);
        if (listener != null) {
            if (selected) {
                listener.onTagSelected(tag);
            } else {
                listener.onTagDeselected(tag);
            }
        }
    }

    private static void showSelected(TextView tagView, boolean selected) {
        tagView.setSelected(selected);
        tagView.setBackgroundColor(selected ? Color.DKGRAY : Color.TRANSPARENT);
    }
}
