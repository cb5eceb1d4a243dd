/*
 * A RelativeLayout that inflates the tip layout into itself during construction and keeps
 * references to its title, description, image, close-button and action-button views. Callers then
 * fill it through the setters. setContent and setContentWithButtonText change only the parts given
 * a non-empty text or a positive image id, so anything else keeps its layout default or an earlier
 * value. setButton and setCloseButton attach click listeners. Every method other than the
 * constructors returns early when PatchProxy.proxy gives a non-null result.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CloudTipView extends RelativeLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * These five views are assigned once by initViews and stay null until it has run; every setter
     * writes to them directly.
     */
    private TextView titleText;
    private TextView descText;
    private TextView buttonText;
    private ImageView tipImage;
    private ImageView closeButton;
    /**
     * Built from the view's own context before initViews, which needs it to inflate the layout.
     */
    public LayoutInflater mInflater;

    public CloudTipView(Context context) {
        // Delegates with null attributes, so both constructors reach the same inflation path in
        // initViews.
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public CloudTipView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        // Must be set before initViews runs on the next line, since inflation uses it.
        this.mInflater = LayoutInflater.from(this.getContext());
        this.initViews();
    }

    public void initViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "92c8dc199672e73818d40991f3a9379c") != null) {
            return;
        }
        // Inflates layout_tips with this view as the parent; the ids below are looked up among the
        // inflated children, and findViewById gives null for any id that layout lacks.
        ZeusTransformUtils.inflate(this.mInflater, ZeusTransformUtils.mapRes(R.layout.layout_tips, "layout", "layout_tips"), this, "jaldalix.plugin.cloudgame");
        this.titleText = (TextView) ZeusTransformUtils.preCheckCast(this.findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_title, "id", "dg_tip_title")), TextView.class, "jaldalix.plugin.cloudgame");
        this.descText = (TextView) ZeusTransformUtils.preCheckCast(this.findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_des, "id", "dg_tip_des")), TextView.class, "jaldalix.plugin.cloudgame");
        this.tipImage = (ImageView) ZeusTransformUtils.preCheckCast(this.findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_img, "id", "dg_tip_img")), ImageView.class, "jaldalix.plugin.cloudgame");
        this.closeButton = (ImageView) ZeusTransformUtils.preCheckCast(this.findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_img_back, "id", "dg_tip_img_back")), ImageView.class, "jaldalix.plugin.cloudgame");
        this.buttonText = (TextView) ZeusTransformUtils.preCheckCast(this.findViewById(ZeusTransformUtils.mapRes(R.id.dg_tip_btn, "id", "dg_tip_btn")), TextView.class, "jaldalix.plugin.cloudgame");
    }

    public void setContent(String title, String description, int imageRes) {
        if (PatchProxy.proxy(new Object[]{title, description, new Integer(imageRes)}, this, changeQuickRedirect, false, "759a600dac9be10b1539c484c78aeb56") != null) {
            return;
        }
        // An empty or null title leaves the current title text in place rather than clearing it;
        // the description below follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            this.titleText.setText(title);
        }

        if (!TextUtils.isEmpty(description)) {
            this.descText.setText(description);
        }

        // Zero or a negative id keeps the current image, so passing 0 means no change, not "no
        // image".
        if (imageRes > 0) {
            this.tipImage.setImageResource(imageRes);
        }

    }

    public void setCloseButton(boolean visible, OnClickListener listener) {
        if (PatchProxy.proxy(new Object[]{new Byte(visible ? (byte) 1 : (byte) 0), listener}, this, changeQuickRedirect, false, "69fa16036e986fe37a871f220d131509") != null) {
            return;
        }
        listener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        // A hidden button is GONE, so it takes no layout space.
        this.closeButton.setVisibility(visible ? VISIBLE : GONE);
        // The listener is set even when it is null, replacing any listener attached earlier, and
        // it is set even when the button is hidden.
        this.closeButton.setOnClickListener(listener);
    }

    public void setContentWithButtonText(String title, String description, int imageRes, String buttonLabel) {
        if (PatchProxy.proxy(new Object[]{title, description, new Integer(imageRes), buttonLabel}, this, changeQuickRedirect, false, "8e55403359dfd4a1793f6c15ae0121bc") != null) {
            return;
        }
        // Same rules as setContent, plus the button label, which is likewise kept when buttonLabel
        // is empty.
        this.setContent(title, description, imageRes);
        if (!TextUtils.isEmpty(buttonLabel)) {
            this.buttonText.setText(buttonLabel);
        }

    }

    public void setButton(String buttonLabel, OnClickListener listener) {
        if (PatchProxy.proxy(new Object[]{buttonLabel, listener}, this, changeQuickRedirect, false, "8481ba72699386447f65313dc25d4b5b") != null) {
            return;
        }
        listener = (OnClickListener) ZeusTransformUtils.wrapperContextForParams(listener, OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(buttonLabel)) {
            this.buttonText.setText(buttonLabel);
        }

        // A null listener keeps whatever listener the button already had, unlike setCloseButton,
        // which always replaces it.
        if (listener != null) {
            this.buttonText.setOnClickListener(listener);
        }

    }
}
