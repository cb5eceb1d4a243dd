/*
 * A RelativeLayout for a confirmation prompt with a title, body text and left and right buttons.
 * Both constructors wrap the context and attributes through ZeusTransformUtils with the plugin
 * package name, create an inflater from the resulting context, then call initViews so the child
 * views are looked up before any setter runs. The setters skip null or empty text and null wrapped
 * listeners, leaving earlier values in place. Each public method first calls PatchProxy.proxy and
 * returns early when it yields a non-null result.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class ConfirmView extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Assigned in the constructor before initViews, which inflates through it.
     */
    public LayoutInflater mInflater;

    private TextView titleView;
    private TextView contentView;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Delegates with null attributes; the context is wrapped here and again in the two-argument
     * constructor.
     */
    public ConfirmView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public ConfirmView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        // getContext() is the wrapped context handed to super
        this.mInflater = LayoutInflater.from(getContext());
        // Has to come after the inflater is set, since initViews inflates through mInflater.
        this.initViews();
    }

    /**
     * Inflates layout_confirm under this view and looks up the four children, whose fields the
     * setters dereference.
     */
    public void initViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c97cdb94053fd12dc6e0d50e303803ae") != null) {
            return;
        }
        ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_confirm, "layout", "layout_confirm"), this, "jaldalix.plugin.cloudgame");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_confirm_title, "id", "dg_confirm_title")), TextView.class, "jaldalix.plugin.cloudgame");
        contentView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_confirm_content, "id", "dg_confirm_content")), TextView.class, "jaldalix.plugin.cloudgame");
        leftButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_confirm_left_btn, "id", "dg_confirm_left_btn")), TextView.class, "jaldalix.plugin.cloudgame");
        rightButton = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_confirm_right_btn, "id", "dg_confirm_right_btn")), TextView.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * Null or "" leaves the layout's own title text unchanged.
     */
    public void setTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, "e7654a336da2e163f77c39c65be5f8f9") != null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Null or "" leaves the layout's own content text unchanged.
     */
    public void setContent(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, "b3f2b8f3547023c15fc69ce2289fb5ca") != null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    /**
     * Each text and each listener is applied on its own, so setButtons("Cancel", null, l, null)
     * changes only the left button.
     */
    public void setButtons(String leftText, String rightText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        if (PatchProxy.proxy(new Object[]{leftText, rightText, leftListener, rightListener}, this, changeQuickRedirect, false, "1e020b9cb1a0e6f3a17681dcdeb6ab8d") != null) {
            return;
        }
        // Wrapping happens before the null checks, so those checks test the wrapped listeners.
        View.OnClickListener wrappedLeftListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(leftListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        View.OnClickListener wrappedRightListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(rightListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(leftText)) {
            leftButton.setText(leftText);
        }
        if (!TextUtils.isEmpty(rightText)) {
            rightButton.setText(rightText);
        }
        if (wrappedLeftListener != null) {
            leftButton.setOnClickListener(wrappedLeftListener);
        }
        if (wrappedRightListener != null) {
            rightButton.setOnClickListener(wrappedRightListener);
        }
    }
}
