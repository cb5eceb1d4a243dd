/*
 * Base for a view shown in its own overlay window, which the user drags by changing the window
 * offsets. attach builds the LayoutParams and adds the view to the WindowManager, detach removes
 * it, and the two fields being non-null marks it attached. Touches go through dispatchTouchEvent,
 * which records the down point and starts a drag once past the slop, then onInterceptTouchEvent,
 * which takes the gesture from children while dragging, then onTouchEvent, which moves the window.
 * Subclasses hook in through the empty methods for drag start and end, outside touches, display
 * readiness, detach and initial position.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public abstract class DraggableFloatView extends FrameLayout {

    protected WindowManager  windowManager;
    protected WindowManager.LayoutParams layoutParams;

    /**
     * Raw screen position of the last touch; onTouchEvent moves it forward on each move, so it
     * holds the previous point rather than the first down.
     */
    private PointF touchDownPoint = new PointF();
    private boolean dragging;

    public DraggableFloatView(Context context) {
        super(context);
    }

    public DraggableFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableFloatView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Delivered because attach sets FLAG_WATCH_OUTSIDE_TOUCH; it is consumed here and
            // never reaches the children.
            case MotionEvent.ACTION_OUTSIDE: {
                onOutsideTouch();
                return true;
            }
            case MotionEvent.ACTION_DOWN: {
                touchDownPoint.x = ev.getRawX();
                touchDownPoint.y = ev.getRawY();
                setDragging(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (exceedsTouchSlop(ev)) {
                    // A drag only starts while attached, since moving needs layoutParams.
                    if (layoutParams != null) {
                        if (!dragging) {
                            setDragging(true);
                            onDragStart();
                        }
                    }
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While dragging, the gesture is taken from the children, so a drag over the icon does not
        // also count as a click.
        return dragging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    int dx = (int) (event.getRawX() - touchDownPoint.x);
                    int dy = (int) (event.getRawY() - touchDownPoint.y);
                    // Applies only the change since the last move; for example, a move from
                    // (100,200) to (130,190) adds 30 to x and -10 to y.
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    touchDownPoint.x = event.getRawX();
                    touchDownPoint.y = event.getRawY();
                    if (windowManager != null) {
                        windowManager.updateViewLayout(this, layoutParams);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    setDragging(false);
                    onDragEnd();
                }
                break;
            }
        }
        // Always consumes, so this view keeps getting the rest of the gesture after ACTION_DOWN.
        return true;
    }


    public void onDragStart() {

    }

    public void onDragEnd() {

    }

    public boolean exceedsTouchSlop(MotionEvent event) {
        // Past 5 raw pixels on either axis; once dragging, it stays true for the rest of the
        // gesture.
        return dragging || Math.abs(event.getRawX() - touchDownPoint.x) >= 5f
                || Math.abs(event.getRawY() - touchDownPoint.y) >= 5f;
    }

    public void onOutsideTouch() {
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isAttached() {
        // Both fields are set together in attach and cleared together in detach.
        return windowManager != null && layoutParams != null;
    }

    public void detach() {
        if (windowManager != null) {
            // Lets subclasses run cleanup while the view is still in the window.
            onBeforeDetach();
            windowManager.removeView(this);
            // Clearing these lets attach run again and makes setPosition and getPosition act as
            // detached.
            layoutParams = null;
            windowManager = null;
        }
    }

    public void attach(Context context) {
        // Calling attach again while attached does nothing.
        if (layoutParams == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use
            // TYPE_PHONE.
            int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams = new WindowManager.LayoutParams();
            Point size = this.getDefaultSize(metrics);
            layoutParams.width = size.x;
            layoutParams.height = size.y;
            layoutParams.type = windowType;
            // Not focusable leaves key input with the app behind, not touch-modal sends outside
            // touches to windows behind, and watch-outside delivers ACTION_OUTSIDE here.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            layoutParams.format = PixelFormat.RGBA_8888;

            // Set before addView so the window first appears at its starting offset.
            Point position = initialPosition(metrics);
            layoutParams.x = position.x;
            layoutParams.y = position.y;
            windowManager.addView(this, layoutParams);
            hideSystemUi();
            // Runs after addView, so the hook sees the view already in its window.
            onDisplayReady(display);
        }
    }

    public void onDisplayReady(Display display) {

    }

    public void onBeforeDetach() {

    }

    public Point initialPosition(DisplayMetrics metrics) {
        return new Point(0, 0);
    }

    public Point getDefaultSize(DisplayMetrics metrics) {
        return new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void setPosition(Point point) {
        if (windowManager != null && layoutParams != null) {
            layoutParams.x = point.x;
            layoutParams.y = point.y;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }

    public Point getPosition() {
        // Returns a new Point, so callers can change it freely; (-1,-1) means not attached.
        return layoutParams != null ? new Point(layoutParams.x, layoutParams.y) : new Point(-1, -1);
    }

    public void hideSystemUi() {
        // Sticky immersive mode hides the status and navigation bars and lets them reappear only
        // briefly after a swipe.
        int uiOptions = SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        setSystemUiVisibility(uiOptions);
    }
}
