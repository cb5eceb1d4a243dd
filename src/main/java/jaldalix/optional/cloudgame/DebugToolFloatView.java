/*
 * Shows a floating debug overlay that starts as a small draggable icon and, when tapped, grows
 * into a log panel across the top of the screen. A touch outside the window collapses it back to
 * the icon's saved position. The level and tag selectors feed one shared CompositeFilter that the
 * log list applies, and the list is registered with DebugTool.logger only while expanded. After a
 * drag ends, or after an orientation change, a bounce animation posted on the main-thread handler
 * pushes the icon to the left or right screen edge.
 */
package jaldalix.optional.cloudgame;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogLevelSelector;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogListView;
import com.bytedance.cloudplay.gamesdk.debug.ui.LogTagSelector;

import jaldalix.plugin.cloudgame.R;

public class DebugToolFloatView extends DraggableFloatView {

    /**
     * Inset from the screen edge, as a fraction of width, where a snap stops; at 0 the icon ends
     * half a screen width from the x origin.
     */
    private static final float MIN_RATIO = 0f;
    /**
     * Sets the icon's starting y offset in initialPosition: 0.3 minus 0.5 gives an offset of -0.2
     * of the screen height.
     */
    private static final float SNAP_RATIO = .3f;
    /**
     * Time for a snap across a full screen width; shorter snaps get a proportional share of it.
     */
    private static final long  SNAP_DURATION_MS = 500;
    /**
     * Wait after a drag ends before snapping, so grabbing the icon again quickly cancels the snap
     * in onDragStart.
     */
    private static final long  SNAP_DELAY_MS = 500;

    private static final float EXPANDED_HEIGHT_RATIO = .8f;

    private ViewGroup iconView;
    private ViewGroup expandedView;
    private LogLevelSelector levelSelector;
    private LogTagSelector tagSelector;
    private LogListView logListView;

    /**
     * Last seen configuration orientation; it starts at 0, so the first change that reports
     * portrait or landscape resets the position.
     */
    private int orientation;

    private int widthMin;
    private int widthMax;
    private int height;

    /**
     * Shared by both selector listeners and the log list, so any selector change shows up in the
     * list's filtering.
     */
    private CompositeFilter logFilter = new CompositeFilter();

    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean expanded = false;

    /**
     * Icon window offset captured on expand and restored on collapse.
     */
    private Point savedPosition = new Point();


    /**
     * Pixels per dp, set in init from the display metrics; it stays 1 until then.
     */
    private float density = 1f;

    public DebugToolFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DebugToolFloatView(Context context) {
        this(context, null);
    }

    public DebugToolFloatView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {

        iconView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.debug_tool_icon, this, false);
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(true);
            }
        });
        addView(iconView);

        expandedView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.debug_tool_expand, this, false);
        addView(expandedView);

        levelSelector = expandedView.findViewById(R.id.log_level_selector);
        levelSelector.setListener(new LogLevelSelector.OnLevelSelectedListener() {
            // Each change adds this one instance to the composite; deselecting a level sets it to
            // 0 instead of removing it.
            LevelFilter levelFilter =  new LevelFilter(LogDispatcher.LEVEL_VERBOSE);
            @Override
            public void onLevelSelected(boolean selected, int level) {
                logFilter.add(levelFilter);
                if (selected) {
                    levelFilter.setLevel(level);
                }else {
                    levelFilter.setLevel(0);
                }
            }
        });

        tagSelector = expandedView.findViewById(R.id.log_tag_selector);
        tagSelector.setTags(DebugTool.logger.getTags());
        tagSelector.setSelectedTagChangeListener(new LogTagSelector.OnSelectedTagChangeListener() {
            // One tag filter shared by select and deselect, so it holds the set of currently
            // chosen tags.
            TagFilter tagFilter = new TagFilter();

            @Override
            public void onTagSelected(String tag) {
                logFilter.add(tagFilter);
                tagFilter.addTags(tag);
            }

            @Override
            public void onTagDeselected(String tag) {
                logFilter.add(tagFilter);
                tagFilter.removeTags(tag);
            }
        });

        logListView = expandedView.findViewById(R.id.log_list);
        logListView.setLogFilter(logFilter);

        iconView.setVisibility(VISIBLE);
        expandedView.setVisibility(GONE);

        // Converts 1 dp to pixels, giving the scale that toPixels multiplies by.
        density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());

        setWillNotDraw(false);
    }

    private void setExpanded(boolean expanded) {

        // Repeated calls with the same state do nothing, so the logger listener is never added or
        // removed twice in a row.
        if (this.expanded == expanded) {
            return;
        }

        this.expanded = expanded;
        if (expanded) {
            // Must be saved before updateLayout overwrites x and y with 0.
            savedPosition.set(layoutParams.x, layoutParams.y);
            iconView.setVisibility(GONE);
            Display display = getDisplay();
            // The expanded window spans the full display width and 80% of its height from the top;
            // for example, 1080x1920 gives 1080x1536.
            updateLayout(0, 0, display.getWidth(),(int) (display.getHeight()*EXPANDED_HEIGHT_RATIO), Gravity.TOP);
            expandedView.setVisibility(VISIBLE);
            setBackgroundColor(getResources().getColor(R.color.log_backgroud));
            // The list gets log entries only while expanded; the collapse branch removes it again.
            DebugTool.logger.addListener(logListView);
        } else {
            expandedView.setVisibility(GONE);
            // Gravity goes back to CENTER, so the saved offsets are applied against the same
            // gravity the icon used before expanding.
            updateLayout(savedPosition.x, savedPosition.y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            iconView.setVisibility(VISIBLE);
            setBackgroundColor(Color.TRANSPARENT);
            DebugTool.logger.removeListener(logListView);
        }
    }

    @Override
    public Point initialPosition(DisplayMetrics metrics) {
        // Places the icon at the left edge and above centre; for a 1080x1920 screen, x is -540 and
        // y is about -384.
        return new Point((int)(-.5f*metrics.widthPixels), (int)((SNAP_RATIO - .5f)*metrics.heightPixels));
    }

    private void updateLayout(int x, int y, int w, int h, int gravity) {
        // Before attach, layoutParams is null and the call does nothing.
        if (layoutParams != null) {
            layoutParams.x = x;
            layoutParams.y = y;
            layoutParams.width = w;
            layoutParams.height = h;
            layoutParams.gravity = gravity;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    @Override
    public void onDragStart() {
        // Cancels any snap still waiting from the last drag, so it cannot move the icon during the
        // new one.
        handler.removeCallbacks(snapRunnable);
    }

    @Override
    public void onDragEnd() {
        // The base class has just cleared dragging before calling this; setting it again keeps
        // onInterceptTouchEvent taking touches from the icon until the snap clears it.
        setDragging(true);
        handler.postDelayed(snapRunnable, SNAP_DELAY_MS);
    }

    @Override
    public boolean exceedsTouchSlop(MotionEvent event) {
        // Returning false while expanded means no drag starts, so touches reach the log panel's
        // children.
        return !expanded && super.exceedsTouchSlop(event);

    }

    @Override
    public void onOutsideTouch() {
        setExpanded(false);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.orientation != orientation) {
            // The old offsets may be off screen in the new orientation, so the icon returns to its
            // initial position and then snaps.
            resetPosition(true);
            orientation = configuration.orientation;
        }

    }

    public void resetPosition(boolean toInitialPosition) {

        if (toInitialPosition) {
            setPosition(initialPosition(getResources().getDisplayMetrics()));
        }
        handler.post(snapRunnable);
    }

    // Moves the view horizontally with a bounce until it reaches the nearest screen edge.
    private Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            final Point position = getPosition();
            int startX = position.x;

            // Distance left between the icon and half the screen width; for width 1080 and startX
            // -200, it is 540 - 200 = 340.
            final int distance = (int) Math.max((screenWidth*(.5D - MIN_RATIO))-Math.abs(startX),0);
            if (distance == 0) {
                setDragging(false);
                return;
            }
            ValueAnimator snapAnim = ValueAnimator.ofInt(distance);
            snapAnim.setInterpolator(new BounceInterpolator());
            // Scales SNAP_DURATION_MS by the distance as a share of half the width; 340 px on a
            // 1080 screen gives 340*2/1080*500 ≈ 314 ms.
            snapAnim.setDuration((long) ((distance*2f /screenWidth)*SNAP_DURATION_MS));
            snapAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Moves away from the origin on the icon's current side, with startX 0
                    // counting as the right side.
                    if (startX >=0) {
                        position.x = startX+value;
                    }else {
                        position.x = startX-value;
                    }
                    setPosition(position);
                }
            });
            snapAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the flag set in onDragEnd once the icon has reached the edge.
                    setDragging(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
            });
            snapAnim.start();
            
        }

    };

    private int toPixels(int dp) {
        // Truncates toward zero; for example, density 2.75 and 16 dp give 44 px.
        return (int) (density*dp);
    }

    @Override
    public void onDisplayReady(Display display) {
        Point size = new Point();
        display.getSize(size);

        // Called after the view is added to the window, recording the collapsed and expanded sizes
        // from these measurements.
        iconView.measure(size.x, size.y);
        expandedView.measure(size.x, size.y);

        widthMin = iconView.getMeasuredWidth();
        widthMax = expandedView.getMeasuredWidth();
        height = iconView.getMeasuredHeight();
    }
}
