/*
 * Shows a MiniApkTipsView for one package name in a wrap-content, transparent popup centered over
 * an activity. The view gets the popup's dismiss as a callback, so it can close itself. The back
 * key also dismisses the popup, while touches outside the content are swallowed and leave it open.
 * Each handler and public method first lets PatchProxy supply a result and returns that result if
 * one comes back.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudPopupWindow extends PopupWindow {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final MiniApkTipsView content;

    /**
     * Delegates with no attributes; the context is passed through ZeusTransformUtils here and
     * again in the other constructor before use.
     */
    public CloudPopupWindow(Context context, String packageName) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null, packageName);
    }

    public CloudPopupWindow(Context context, AttributeSet attrs, String packageName) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Passing this::dismiss lets the tips view close the popup without holding a reference to
        // it.
        content = new MiniApkTipsView(wrappedContext, packageName, this::dismiss);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background, so only the content view's own drawing is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(content);
        // A focusable popup window takes key input, which the back-key listener below relies on.
        setFocusable(true);
        setOutsideTouchable(false);

        // The key listener sits on the content view, so that view has to be able to hold focus, in
        // touch mode as well.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener((v, keyCode, event) -> {
            return this.handleKey(v, keyCode, event);
        });

        // The interceptor sees each touch before the popup handles it. Returning true stops the
        // popup's default outside-touch handling, which would otherwise dismiss the window.
        setTouchInterceptor((v, event) -> {
            return this.handleTouch(v, event);
        });
    }

    /**
     * There is no check on the key action, so the first back event, down or up, dismisses the
     * popup, and both are consumed. Other keys return false and pass on.
     */
    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{v, keyCode, event}, this, changeQuickRedirect, false, "4a26876c5f457de493fc5ba8ed704c1c");
        if (r != null) {
            return (boolean) r.result;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Coordinates are relative to the content view. With content measured at 300 by 200, a down at
     * (350, 50) fails x < 300 and is consumed, so the popup stays open. A down at (100, 50) is
     * inside and returns false, so the content receives it. ACTION_OUTSIDE is consumed as well.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, "f2eeba03792ab48cf9afa2145e2568f8");
        if (r != null) {
            return (boolean) r.result;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (x < 0 || x >= getContentView().getMeasuredWidth() || y < 0 || y >= getContentView().getMeasuredHeight())) {
            // Consume touch-downs outside the content bounds
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_OUTSIDE;
    }

    /**
     * Uses the activity's decor view only as the anchor for showAtLocation and centers the popup
     * with no offset.
     */
    public void showAtCenter(Activity activity) {
        PatchProxyResult r = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, "4bceb25a75ee69e493197ee3f4c7b55a");
        if (r != null) {
            return;
        }
        Activity wrappedActivity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
        showAtLocation(
                wrappedActivity.getWindow().getDecorView(),
                Gravity.CENTER,
                0, 0);
    }
}
