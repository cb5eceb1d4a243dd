/*
 * Renders one Coupon as a checkable row: the constructor inflates the coupon layout into this
 * view, binds its parts and hands the coupon to setCoupon. setCoupon fills the amount, threshold,
 * name and validity texts, shows the VIP icon for the VIP coupon type, and enables or disables
 * each part depending on whether the coupon is usable. The Checkable methods delegate to the
 * embedded CheckBox, so that box holds the checked state that callers see.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.model.CouponType;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CouponView extends RelativeLayout implements Checkable {
    /**
     * Static redirect hook for the PatchProxy.proxy guards; a non-null proxy result ends the
     * method early, and in isChecked it also supplies the return value.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private final LayoutInflater mInflater;

    private final RelativeLayout couponLayout;
    private final TextView amountText;
    private final TextView thresholdText;
    private final TextView nameText;
    private final TextView validDaysText;
    private final View vipIcon;
    private final View dashView;
    private final CheckBox checkBox;

    /**
     * Coupon most recently passed to setCoupon, returned by getCoupon.
     */
    private Coupon coupon;
    private boolean checked;

    /**
     * Attribute-less constructor; wraps the context and delegates.
     */
    public CouponView(Context context, Coupon coupon) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                null, coupon);
    }

    /**
     * Binds every child view before calling setCoupon, since setCoupon writes to all of them; the
     * coupon must be non-null because setCoupon dereferences it.
     */
    public CouponView(Context context, AttributeSet attrs, Coupon coupon) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class,
                        "jaldalix.plugin.cloudgame"));
        // getContext() is the wrapped context passed to super
        mInflater = LayoutInflater.from(getContext());
        // The layout is inflated with this view as parent, so the children are found with this
        // view's own findViewById.
        ZeusTransformUtils.inflate(mInflater,
                ZeusTransformUtils.mapRes(R.layout.layout_coupon, "layout", "layout_coupon"), this,
                "jaldalix.plugin.cloudgame");

        couponLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon,
                "id", "coupon")), RelativeLayout.class, "jaldalix.plugin.cloudgame");
        amountText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_amount,
                "id", "coupon_text_amount")), TextView.class, "jaldalix.plugin.cloudgame");
        thresholdText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_threshold,
                "id", "coupon_text_threshold")), TextView.class, "jaldalix.plugin.cloudgame");
        nameText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_name,
                "id", "coupon_text_name")), TextView.class, "jaldalix.plugin.cloudgame");
        validDaysText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_text_valid_days,
                "id", "coupon_text_valid_days")), TextView.class, "jaldalix.plugin.cloudgame");
        vipIcon = findViewById(ZeusTransformUtils.mapRes(R.id.coupon_icon_vip, "id", "coupon_icon_vip"));
        dashView = findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dash, "id", "coupon_dash"));
        checkBox = (CheckBox) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.coupon_check_select,
                "id", "coupon_check_select")), CheckBox.class, "jaldalix.plugin.cloudgame");

        checked = false;
        setCoupon(coupon);
    }

    /**
     * Paints the text with a horizontal gradient from coupon_amount_start to coupon_amount_end,
     * running from x 0 to the view's current measured width and clamped beyond it; the shader is
     * set on the view's TextPaint, so it lasts until cleared.
     */
    private void setLinearGradient(TextView textView) {
        if (PatchProxy.proxy(new Object[]{textView}, this, changeQuickRedirect, false, "dc39b10513c8e01c22f6af5d2e5cecdf")
                != null) {
            return;
        }
        LinearGradient linGrad = new LinearGradient(
                0,
                0,
                textView.getMeasuredWidth(),
                0,
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getColor(ZeusTransformUtils.mapRes(R.color.coupon_amount_start, "color", "coupon_amount_start")),
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getColor(ZeusTransformUtils.mapRes(R.color.coupon_amount_end, "color", "coupon_amount_end")),
                Shader.TileMode.CLAMP);
        TextPaint tpaint = textView.getPaint();
        tpaint.setShader(linGrad);
    }

    /**
     * Shows the given coupon; a non-null proxy result skips all updates, leaving the previous
     * coupon and texts in place.
     */
    public void setCoupon(Coupon coupon) {
        if (PatchProxy.proxy(new Object[]{coupon}, this, changeQuickRedirect, false, "4a1b7924e46619a29fc282d4388f58e0")
                != null) {
            return;
        }
        this.coupon = coupon;
        // Only a coupon type equal to CouponType.VIP's value shows the VIP icon; any other type
        // hides it without reserving space.
        if (this.coupon.getCouponType() == CouponType.VIP.getValue()) {
            vipIcon.setVisibility(VISIBLE);
        } else {
            vipIcon.setVisibility(GONE);
        }
        // Amount and threshold are divided by 100, not 100.0 as in CouponDialog; if the getters
        // return integer types the fraction is dropped, so 1999 shows as 19.
        SpannableString spannableString = new SpannableString(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_amount, "string", "coupon_amount")),
                this.coupon.getAmount() / 100));
        // Characters 0 to 1, that is the first character, get the prefix text size; the rest of
        // the string, from index 1 to its length, gets the main amount size.
        spannableString.setSpan(
                new AbsoluteSizeSpan(ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.coupon_amount_prefix_size, "dimen",
                                "coupon_amount_prefix_size"))),
                0,
                1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(
                new AbsoluteSizeSpan(ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.coupon_amount_size, "dimen",
                                "coupon_amount_size"))),
                1,
                spannableString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        amountText.setText(spannableString);
        thresholdText.setText(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_threshold, "string", "coupon_threshold")),
                this.coupon.getThreshold() / 100));
        nameText.setText(this.coupon.getCouponName());
        // Validity days are passed unscaled into the format string.
        validDaysText.setText(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_valid_days, "string", "coupon_valid_days")),
                this.coupon.getValidDays()));
        // Usable coupons get enabled views and the gradient on amount and threshold.
        if (this.coupon.isUsable()) {
            couponLayout.setEnabled(true);
            dashView.setEnabled(true);
            vipIcon.setEnabled(true);
            setLinearGradient(amountText);
            setLinearGradient(thresholdText);
            amountText.setEnabled(true);
            thresholdText.setEnabled(true);
            nameText.setEnabled(true);
            validDaysText.setEnabled(true);
        } else {
            // Unusable coupons get disabled views and lose the gradient shader so the plain text
            // color applies again; setCoupon can thus switch a row either way.
            couponLayout.setEnabled(false);
            dashView.setEnabled(false);
            vipIcon.setEnabled(false);
            amountText.getPaint().setShader(null);
            thresholdText.getPaint().setShader(null);
            amountText.setEnabled(false);
            thresholdText.setEnabled(false);
            nameText.setEnabled(false);
            validDaysText.setEnabled(false);
        }
    }

    public Coupon getCoupon() {
        return coupon;
    }

    /**
     * Forwards to the embedded CheckBox; the boolean travels to the proxy boxed as a Byte, 1 for
     * true and 0 for false.
     */
    @Override
    public void setChecked(boolean checked) {
        if (PatchProxy.proxy(new Object[]{new Byte(checked ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false,
                "4f11cef49032a75f3012c1cddfe05bb8") != null) {
            return;
        }
        checkBox.setChecked(checked);
    }

    /**
     * Reports the CheckBox state, or the Boolean held by the proxy result when one is returned.
     */
    @Override
    public boolean isChecked() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "17de9a5fd610f157c2614e9c8b3f79fe");
        if (result != null) {
            return (Boolean) result.result;
        }
        return checkBox.isChecked();
    }

    /**
     * Flips the CheckBox state directly, so isChecked reflects the change at once.
     */
    @Override
    public void toggle() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "48dc6a9ff5343e42875466ee43b907f6")
                != null) {
            return;
        }
        checkBox.toggle();
    }
}
