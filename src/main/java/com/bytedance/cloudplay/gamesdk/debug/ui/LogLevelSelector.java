/*
 * A horizontal row of five tappable level labels that reports each tap as a change of selection.
 * Only the selected label is tracked: a tap clears it, then marks the tapped label, or leaves none
 * if the tapped label was the selected one.
 */
package com.bytedance.cloudplay.gamesdk.debug.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import jaldalix.optional.cloudgame.LogDispatcher;

/**
 * A row of the log levels V D I W E. At most one is selected: tapping a level selects it, tapping
 * the selected one again deselects it.
 */
public class LogLevelSelector extends LinearLayout {

    public interface OnLevelSelectedListener {
        void onLevelSelected(boolean selected, int level);
    }

    /**
     * Order matters: index i maps to level LEVEL_VERBOSE + i, so "V" is LEVEL_VERBOSE and "E" is
     * LEVEL_VERBOSE + 4.
     */
    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};

    private OnLevelSelectedListener listener;
    /**
     * The one selected label, or null when none is selected; the background colour mirrors it.
     */
    private TextView selectedView;

    public LogLevelSelector(Context context) {
        this(context, null);
    }

    public LogLevelSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // 8 dp in pixels, truncated; at density 2.75 that is 22 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LEVEL_NAMES.length; i++) {
            final int level = LogDispatcher.LEVEL_VERBOSE + i;
            TextView levelView = new TextView(context);
            levelView.setText(LEVEL_NAMES[i]);
            levelView.setTextColor(Color.WHITE);
            levelView.setGravity(Gravity.CENTER);
            levelView.setPadding(padding, padding, padding, padding);
            levelView.setOnClickListener(v -> onLevelClick((TextView) v, level));
            addView(levelView);
        }
    }

    public void setListener(OnLevelSelectedListener listener) {
        this.listener = listener;
    }

    private void onLevelClick(TextView levelView, int level) {
        // Example: with D selected, tapping W gives selected true; tapping W a second time gives
        // false.
        boolean selected = levelView != selectedView;
        if (selectedView != null) {
            selectedView.setSelected(false);
            selectedView.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedView = selected ? levelView : null;
        levelView.setSelected(selected);
        levelView.setBackgroundColor(selected ? Color.DKGRAY : Color.TRANSPARENT);
        if (listener != null) {
            // A deselect reports the level of the label just cleared, with selected false. The
            // listener is optional.
            listener.onLevelSelected(selected, level);
        }
    }
}
