/*
 * Touch handling is split across three overrides: dispatchTouchEvent notes where a touch began and
 * switches dragging on, onInterceptTouchEvent then takes the gesture from child views, and
 * onTouchEvent moves the window by the finger's raw movement through updateViewLayout.
 * windowManager and layoutParams are set together by addToWindow and cleared together by
 * removeFromWindow or a failed add; while they are null, drags never start and setPosition does
 * nothing. Each non-trivial method first asks PatchProxy, and a non-null result is returned or
 * ends a void method, skipping the body.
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

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Overlay window dragged by touch. Subclasses choose size, initial position and hooks, and a drag
 * starts once the finger moves 5 px on either axis.
 */
public abstract class PluginDraggableFloatView extends FrameLayout {
    /**
     * Static, so one value serves every proxy call in this class and its subclasses.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    
    /**
     * Instantiates a new Draggable float view.
     *
     * @param context the context
     */
    public PluginDraggableFloatView(Context context) {
        // All three constructors give FrameLayout the result of
        // ZeusTransformUtils.wrapperContextForParams for the plug-in package, not the context as
        // passed.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"));
    }
    
    /**
     * Instantiates a new Draggable float view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PluginDraggableFloatView(Context context, AttributeSet attrs) {
        // attrs goes through the same wrapper before reaching FrameLayout.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
    }
    
    /**
     * Instantiates a new Draggable float view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public PluginDraggableFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is passed on unchanged.
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), defStyleAttr);
    }
    
    /**
     * The switch runs before interception and before any child sees the event, so the drag
     * decision is made even when a child would consume the touch. Apart from ACTION_OUTSIDE, every
     * event still goes on to super.dispatchTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev},this,changeQuickRedirect,false, "11b1aa907ce6cff12b36ec92d852b698");
        if(result != null){
            return (Boolean) result.result;
        }
        // getAction is compared whole, so pointer-indexed multi-touch actions fall to default.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // This raw point is where the threshold is measured from and, once a drag starts,
            // where the first window move measures from.
            lastTouchPoint.x = ev.getRawX();
            lastTouchPoint.y = ev.getRawY();
            // Each gesture starts with dragging false, whatever the previous one left.
            setDragging(false);
            break;
        case MotionEvent.ACTION_MOVE:
            // A drag starts only after addToWindow has set layoutParams. Off-window, moves never
            // start a drag.
            if (isDragThresholdReached(ev) && layoutParams != null && !dragging) {
                // Set before super.dispatchTouchEvent, so interception can already happen on this
                // same MOVE.
                setDragging(true);
                // The hook runs before child views get their ACTION_CANCEL.
                onDragStart();
            }
            break;
        // Delivered because addToWindow sets FLAG_WATCH_OUTSIDE_TOUCH. It is consumed here and not
        // passed to children.
        case MotionEvent.ACTION_OUTSIDE:
            onOutsideTouch();
            return true;
        // UP and CANCEL pass straight on; a drag is ended in onTouchEvent.
        case MotionEvent.ACTION_UP:
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev},this,changeQuickRedirect,false, "4e62073173f08333a21e1d3248886b4e");
        if(result != null){
            return (Boolean) result.result;
        }
        // Once dragging, the gesture is taken from child views, so the following moves reach
        // onTouchEvent and children get ACTION_CANCEL.
        return dragging || super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev},this,changeQuickRedirect,false, "6876fae63548f85ea992d3217de52b72");
        if(result != null){
            return (Boolean) result.result;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                setDragging(false);
                onDragEnd();
            }
            return true;
        // Example: DOWN at raw (200, 300); a MOVE to (203, 301) is under 5 px on both axes and
        // stays with the children, a MOVE to (206, 300) starts the drag. Whichever MOVE is first
        // handled here measures from the DOWN point, so (208, 302) gives (8, 2) and the window
        // catches up with all the finger travelled before the drag began.
        case MotionEvent.ACTION_MOVE:
            if (!dragging) {
                break;
            }
            // Raw screen coordinates are used because the window itself moves, so view-relative
            // positions would shift under the finger. Example: last raw x 100.0, now 112.7 gives
            // deltaX 12, x grows by 12, lastTouchPoint becomes 112.0, so the 0.7 left over counts
            // in the next move.
            int deltaX = (int) (ev.getRawX() - lastTouchPoint.x);
            int deltaY = (int) (ev.getRawY() - lastTouchPoint.y);
            layoutParams.x += deltaX;
            layoutParams.y += deltaY;
            lastTouchPoint.x += deltaX;
            lastTouchPoint.y += deltaY;
            if (windowManager != null) {
                windowManager.updateViewLayout(this, layoutParams);
            }
            break;
        default:
            break;
        }
        // Every event is consumed, including ACTION_DOWN, so this view keeps receiving the move
        // stream when no child takes the touch.
        return true;
    }
    
    /**
     * Holds the raw ACTION_DOWN point until a drag starts, then the point the window was last
     * moved to, fractions aside.
     */
    private PointF lastTouchPoint = new PointF();
    
    /**
     * Is drag threshold reached boolean.
     *
     * @param ev the ev
     * @return the boolean
     */
    public boolean isDragThresholdReached(MotionEvent ev) {
        // Each axis is tested alone with >=: (4, 4) from the DOWN point starts no drag though its
        // straight-line length is about 5.66, while (5, 0) does.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{ev},this,changeQuickRedirect,false, "4fc4b5801474c8be69cfd9030dab0703");
        if(result != null){
            return (Boolean) result.result;
        }
        // Before a drag, lastTouchPoint still holds the ACTION_DOWN position, because onTouchEvent
        // updates it only while dragging. The distance is therefore measured from where the touch
        // began.
        return dragging || Math.abs(ev.getRawX() - lastTouchPoint.x) >= THRESHOLD || Math.abs(ev.getRawY() - lastTouchPoint.y) >= THRESHOLD;
    }
    
    /**
     * The Windows manager.
     */
    protected WindowManager windowManager;
    /**
     * The Layout params.
     */
    protected WindowManager.LayoutParams layoutParams;
    
    /**
     * Written only through setDragging: true from the MOVE that passes the threshold, false on
     * ACTION_DOWN and on UP or CANCEL in onTouchEvent.
     */
    private boolean dragging;
    
    /**
     * Compared with raw pixel distances, so the same 5 covers less physical distance on denser
     * screens.
     */
    private static final float THRESHOLD = 5F;
    
    /**
     * Sets dragging.
     *
     * @param dragging the dragging
     */
    public void setDragging(boolean dragging) {
        // Changes only the flag; onDragStart and onDragEnd are not called from here.
        this.dragging = dragging;
    }
    
    /**
     * Is dragging boolean.
     *
     * @return the boolean
     */
    public boolean isDragging() {
        return dragging;
    }
    
    /**
     * Is showing boolean.
     *
     * @return the boolean
     */
    public boolean isShowing() {
        // True from a successful addToWindow until removeFromWindow; a failed add leaves it false.
        return windowManager != null && layoutParams != null;
    }
    
    /**
     * Remove from window.
     */
    public void removeFromWindow() {
        // The guard checks only windowManager, so a second call after removal does nothing.
        if(PatchProxy.proxy(new Object[]{},this,changeQuickRedirect,false, "9f2215a48df2c6d5fa1d7107a716446d") != null){
            return;
        }
        if (windowManager != null) {
            // The hook runs while the view is still attached.
            onWindowDetaching();
            windowManager.removeView(this);
            // Clearing both fields makes isShowing false and lets addToWindow add the view again.
            layoutParams = null;
            windowManager = null;
        }
    }
    
    /**
     * Add to window.
     *
     * @param context the context
     */
    public void addToWindow(Context context) {
        // Each add builds fresh LayoutParams, so a position reached by dragging or setPosition is
        // not kept across removeFromWindow; the view comes back at getInitialPosition.
        if(PatchProxy.proxy(new Object[]{context},this,changeQuickRedirect,false, "8168aac9cbcd88490f10c75729660956") != null){
            return;
        }
        // The wrapped context, not the one passed in, supplies the WindowManager.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Does nothing while layoutParams is set. removeFromWindow clears it, which allows a later
        // re-add.
        if (layoutParams == null) {
            // Assigned before addView; if addView throws, the catch below clears it again.
            windowManager = (WindowManager) ZeusTransformUtils.preCheckCast(context.getSystemService(Context.WINDOW_SERVICE), WindowManager.class, "jaldalix.plugin.cloudgame");
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // The same pixel metrics go to getLayoutSize and getInitialPosition, so a subclass can
            // size and place the view from the screen's dimensions.
            display.getMetrics(metrics);
            // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY, and older releases use
            // TYPE_PHONE. Both need the overlay permission, and without it addView can throw.
            final int windowType =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams = new WindowManager.LayoutParams();
            {
                // Default is WRAP_CONTENT on both axes, so the window takes the size this view
                // measures.
                Point size = getLayoutSize(metrics);
                layoutParams.width = size.x;
                layoutParams.height = size.y;
            }
            layoutParams.type = windowType;
            // NOT_FOCUSABLE leaves key input to the window below. NOT_TOUCH_MODAL lets touches
            // outside this window reach windows behind it.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // RGBA_8888 gives the window an alpha channel, so transparent parts of the view show
            // what lies below.
            layoutParams.format = PixelFormat.RGBA_8888;
            {
                // (0, 0) unless a subclass overrides getInitialPosition.
                Point pos = getInitialPosition(metrics);
                layoutParams.x = pos.x;
                layoutParams.y = pos.y;
            }
            try {
                windowManager.addView(this, layoutParams);
            } catch (RuntimeException e) {
                // Not in a window after all: clear both fields so isShowing is false and a later
                // add can try again.
                layoutParams = null;
                windowManager = null;
                // Rethrown after the reset, so hideSystemUi and onDisplayReady run only after a
                // successful add.
                throw e;
            }
            hideSystemUi();
            // display is the default display the metrics were read from.
            onDisplayReady(display);
        }
    }
    
    /**
     * Gets initial position.
     *
     * @param metrics the metrics
     * @return the initial position
     */
    public Point getInitialPosition(DisplayMetrics metrics) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{metrics},this,changeQuickRedirect,false, "51b2e0488ecd9f0c480ea8897bb12883");
        if(result != null){
            return (Point) result.result;
        }
        return new Point(0, 0);
    }
    
    /**
     * Gets layout size.
     *
     * @param displayMetrics the display metrics
     * @return the layout size
     */
    public Point getLayoutSize(DisplayMetrics displayMetrics) {
        // x becomes the width and y the height; each may be a pixel size or a LayoutParams
        // constant such as WRAP_CONTENT or MATCH_PARENT.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{displayMetrics},this,changeQuickRedirect,false, "58342d1d149c72cf5fa4d9982087b3fb");
        if(result != null){
            return (Point) result.result;
        }
        return new Point(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Sets position.
     *
     * @param point the point
     */
    public void setPosition(Point point) {
        // Writes absolute x and y but leaves lastTouchPoint alone, so a drag in progress keeps
        // adding its deltas on top of the new position.
        if(PatchProxy.proxy(new Object[]{point},this,changeQuickRedirect,false, "d9d04a2c34d764c1cf64de73ee3911d4") != null){
            return;
        }
        // The call is ignored while not in a window.
        if (windowManager != null && layoutParams != null) {
            layoutParams.x = point.x;
            layoutParams.y = point.y;
            windowManager.updateViewLayout(this, layoutParams);
        }
    }
    
    /**
     * Gets position.
     *
     * @return the position
     */
    public Point getPosition() {
        // Returns a new Point each time; changing it does not move the window.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{},this,changeQuickRedirect,false, "bd3b4502847ddafc7fe46e7e83326bf7");
        if(result != null){
            return (Point) result.result;
        }
        if (layoutParams != null) {
            return new Point(layoutParams.x, layoutParams.y);
        }
        // (-1, -1) means the view is not in a window.
        return new Point(-1, -1);
    }
    
    /**
     * On display ready.
     *
     * @param display the display
     */
    public void onDisplayReady(Display display) {
    }
    
    /**
     * Hide system ui.
     */
    public void hideSystemUi() {
        if(PatchProxy.proxy(new Object[]{},this,changeQuickRedirect,false, "aa13f4d01e37770135c3e675a2e94bfc") != null){
            return;
        }
        // With IMMERSIVE_STICKY, bars shown by an edge swipe hide again on their own, without
        // another call here.
        setSystemUiVisibility(
                SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_FULLSCREEN |
                        SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    
    /**
     * On window detaching.
     */
    public void onWindowDetaching() {
    }
    
    /**
     * On drag start.
     */
    public void onDragStart() {
    }
    
    /**
     * On drag end.
     */
    public void onDragEnd() {
    }
    
    /**
     * On outside touch.
     */
    public void onOutsideTouch() {
    }
}
