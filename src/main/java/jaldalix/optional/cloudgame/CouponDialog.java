/*
 * Builds an in-layout coupon picker for one payment order: the constructor inflates the dialog
 * layout, binds its views, fills a CouponAdapter-backed list and preselects the first coupon. List
 * taps replace the selected coupon and rerun updatePriceText, which rewrites the deduction and pay
 * labels from the order amount minus the coupon amount. The close, pay and expand clicks each
 * report the current selection and selectSource through MonitorHelper. Close and pay then hand off
 * to the CouponListener set by setCouponListener. Every resource lookup goes through
 * ZeusTransformUtils.mapRes under the jaldalix.plugin.cloudgame package name.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

import java.util.List;

public class CouponDialog extends RelativeLayout {
    /**
     * Static redirect hook handed to the PatchProxy.proxy guard at the top of each method and
     * listener here; whenever that call returns non-null, the method returns at once and its own
     * body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private final PayOrder payOrder;
    /**
     * Currently chosen coupon, or null when none is chosen; reports then send a null id and name
     * with OPTION_NO, and onPay receives null.
     */
    private Coupon selectedCoupon;
    /**
     * Stays null until setCouponListener runs; clicks made before that are still reported but
     * reach no callback.
     */
    private CouponListener listener;
    /**
     * Source of the current selection: OPTION_DEFAULT for the automatic first-row pick, switched
     * to OPTION_RESELECT once the user taps any row, and sent with every click report.
     */
    private String selectSource = MonitorHelper.OPTION_DEFAULT;

    private final LayoutInflater mInflater;

    private final View dialogView;
    private final RelativeLayout dialogLayout;
    private final TextView titleText;
    private final Button closeButton;
    private final TextView amountText;
    private final TextView deductionText;
    private final Button payButton;
    private final ListView couponList;
    private final TextView expandText;

    /**
     * Convenience constructor without attributes; it wraps both the context and the coupon list
     * before delegating, and the four-argument constructor wraps them again.
     */
    public CouponDialog(Context context, PayOrder payOrder, List<Coupon> coupons) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                null, payOrder,
                (List) ZeusTransformUtils.wrapperContextForParams(coupons, List.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Builds the whole dialog; payOrder must be non-null because its amount is read while the
     * labels are set up.
     */
    @SuppressWarnings("unchecked")
    public CouponDialog(Context context, AttributeSet attrs, PayOrder payOrder, List<Coupon> coupons) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class,
                        "jaldalix.plugin.cloudgame"));
        // The unchecked cast is what the SuppressWarnings covers; this wrapped list feeds both the
        // adapter and the size check for the expand link.
        List<Coupon> couponItems = (List<Coupon>) ZeusTransformUtils.wrapperContextForParams(coupons, List.class,
                "jaldalix.plugin.cloudgame");
        this.payOrder = payOrder;
        // Cleared here and set from adapter.selectCoupon(0) later in this constructor, once the
        // list exists.
        this.selectedCoupon = null;
        // getContext() is the wrapped context passed to super
        mInflater = LayoutInflater.from(getContext());
        // Views are looked up on the view this returns, with this dialog passed as the parent of
        // the inflated layout.
        dialogView = ZeusTransformUtils.inflate(mInflater,
                ZeusTransformUtils.mapRes(R.layout.layout_coupon_dialog, "layout", "layout_coupon_dialog"), this,
                "jaldalix.plugin.cloudgame");

        dialogLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog,
                "id", "coupon_dialog")), RelativeLayout.class, "jaldalix.plugin.cloudgame");
        titleText = (TextView) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_text_title,
                "id", "coupon_dialog_text_title")), TextView.class, "jaldalix.plugin.cloudgame");
        closeButton = (Button) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_button_close,
                "id", "coupon_dialog_button_close")), Button.class, "jaldalix.plugin.cloudgame");
        // Close click: reports OPTION_CLOSE with the current selection, then calls onClose if a
        // listener is set; the dialog does not remove itself here.
        closeButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                        "ac115d3df1eda0b878970383870baf90") != null) {
                    return;
                }
                MonitorHelper.reportPaymentVoucherPopupClick(
                        String.valueOf(System.currentTimeMillis()),
                        MonitorHelper.OPTION_CLOSE,
                        selectedCoupon == null ? null : selectedCoupon.getCouponId(),
                        selectedCoupon == null ? null : selectedCoupon.getCouponName(),
                        selectedCoupon == null ? MonitorHelper.OPTION_NO : MonitorHelper.OPTION_YES,
                        selectSource
                );
                if (listener != null) {
                    listener.onClose(payOrder);
                }
            }
        });
        amountText = (TextView) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_text_amount,
                "id", "coupon_dialog_text_amount")), TextView.class, "jaldalix.plugin.cloudgame");
        // The order amount is divided by 100.0, so for example 1999 becomes 19.99 before it fills
        // the format string.
        amountText.setText(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_amount, "string", "coupon_dialog_amount")),
                payOrder.getOrderAmount() / 100.0));
        deductionText = (TextView) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_text_deduction,
                "id", "coupon_dialog_text_deduction")), TextView.class, "jaldalix.plugin.cloudgame");
        // Placeholder deduction of 0.0; updatePriceText overwrites it once the first coupon is
        // preselected below.
        deductionText.setText(Html.fromHtml(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_deduction, "string",
                                "coupon_dialog_deduction")),
                0.0)));
        payButton = (Button) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_button_pay,
                "id", "coupon_dialog_button_pay")), Button.class, "jaldalix.plugin.cloudgame");
        // Full order amount as a placeholder; also replaced by updatePriceText after preselection.
        payButton.setText(String.format(
                ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                        .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_pay, "string", "coupon_dialog_pay")),
                payOrder.getOrderAmount() / 100.0));
        // Pay click: reports OPTION_CONTINUE_TO_PAY, then passes the order and the selected
        // coupon, which may be null, to onPay.
        payButton.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                        "0094178ad30ccb5caa59344276b9ba7f") != null) {
                    return;
                }
                MonitorHelper.reportPaymentVoucherPopupClick(
                        String.valueOf(System.currentTimeMillis()),
                        MonitorHelper.OPTION_CONTINUE_TO_PAY,
                        selectedCoupon == null ? null : selectedCoupon.getCouponId(),
                        selectedCoupon == null ? null : selectedCoupon.getCouponName(),
                        selectedCoupon == null ? MonitorHelper.OPTION_NO : MonitorHelper.OPTION_YES,
                        selectSource
                );
                if (listener != null) {
                    listener.onPay(payOrder, selectedCoupon);
                }
            }
        });

        couponList = (ListView) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_list_coupon,
                "id", "coupon_dialog_list_coupon")), ListView.class, "jaldalix.plugin.cloudgame");
        // The adapter gets the list's own context, wrapped and checked as a Context; the adapter,
        // not this class, maps a row position to a Coupon through selectCoupon.
        CouponAdapter adapter = new CouponAdapter((Context) ZeusTransformUtils.preCheckCast(
                ZeusTransformUtils.wrapperContext(couponList.getContext(), "jaldalix.plugin.cloudgame"), Context.class,
                "jaldalix.plugin.cloudgame"), couponItems);
        couponList.setAdapter(adapter);
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (PatchProxy.proxy(new Object[]{parent, view, new Integer(position), new Long(id)}, this,
                        changeQuickRedirect, false, "3fc01763cbdee9d306a600fcd80cbdcc") != null) {
                    return;
                }
                // Any tap marks the selection as user-made, so later reports send OPTION_RESELECT
                // even if the same row is tapped again.
                selectSource = MonitorHelper.OPTION_RESELECT;
                // adapter is the effectively final local from above; the coupon it returns becomes
                // the selection, and the labels are recomputed from it.
                selectedCoupon = adapter.selectCoupon(position);
                updatePriceText(selectedCoupon);
            }
        });
        // Preselects row 0 so the labels show a discount from the start; selectSource stays
        // OPTION_DEFAULT until a tap.
        selectedCoupon = adapter.selectCoupon(0);
        updatePriceText(selectedCoupon);

        expandText = (TextView) ZeusTransformUtils.preCheckCast(dialogView.findViewById(ZeusTransformUtils.mapRes(R.id.coupon_dialog_text_expand,
                "id", "coupon_dialog_text_expand")), TextView.class, "jaldalix.plugin.cloudgame");
        // With zero or one coupon there is nothing more to reveal, so the expand link is hidden.
        if (couponItems.size() <= 1) {
            expandText.setVisibility(GONE);
        }
        expandText.setOnClickListener(new OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false,
                        "a7806b68a93c22255d8acdd4073db623") != null) {
                    return;
                }
                // Expand click: reports OPTION_CHECK_OUT_MORE_VOUCHERS before changing the view.
                MonitorHelper.reportPaymentVoucherPopupClick(
                        String.valueOf(System.currentTimeMillis()),
                        MonitorHelper.OPTION_CHECK_OUT_MORE_VOUCHERS,
                        selectedCoupon == null ? null : selectedCoupon.getCouponId(),
                        selectedCoupon == null ? null : selectedCoupon.getCouponName(),
                        selectedCoupon == null ? MonitorHelper.OPTION_NO : MonitorHelper.OPTION_YES,
                        selectSource
                );
                // Hiding the link makes expansion a one-time step; nothing here shows it again.
                expandText.setVisibility(GONE);
                ((CouponAdapter) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.preCheckCast(
                        couponList.getAdapter(), CouponAdapter.class, "jaldalix.plugin.cloudgame"), CouponAdapter.class,
                        "jaldalix.plugin.cloudgame")).expand();
                // New RelativeLayout params replace the dialog box's current ones, sizing it to
                // coupon_dialog_width by coupon_dialog_height_expand pixels.
                dialogLayout.setLayoutParams(new LayoutParams(
                        ZeusTransformUtils.getResources(CouponDialog.this, "jaldalix.plugin.cloudgame")
                                .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.coupon_dialog_width, "dimen",
                                        "coupon_dialog_width")),
                        ZeusTransformUtils.getResources(CouponDialog.this, "jaldalix.plugin.cloudgame")
                                .getDimensionPixelSize(ZeusTransformUtils.mapRes(R.dimen.coupon_dialog_height_expand,
                                        "dimen", "coupon_dialog_height_expand"))
                ));
            }
        });
    }

    /**
     * Recomputes the deduction and pay labels for the given coupon, or for no coupon when it is
     * null; it reads payOrder and the two label views, so it may only run after they are assigned
     * in the constructor.
     */
    private void updatePriceText(Coupon coupon) {
        if (PatchProxy.proxy(new Object[]{coupon}, this, changeQuickRedirect, false, "1c6e79e2c8a8ff06bf7a5899e4552c27")
                != null) {
            return;
        }
        // Example: an order of 5000 with a coupon of 1000 shows a deduction of 10.0 and a pay
        // amount of (5000 - 1000) / 100.0 = 40.0.
        if (coupon != null) {
            deductionText.setText(Html.fromHtml(String.format(
                    ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                            .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_deduction, "string",
                                    "coupon_dialog_deduction")),
                    coupon.getAmount() / 100.0)));
            payButton.setText(String.format(
                    ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                            .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_pay, "string", "coupon_dialog_pay")),
                    (payOrder.getOrderAmount() - coupon.getAmount()) / 100.0));
        } else {
            // Without a coupon the labels fall back to a zero deduction and the full order amount,
            // the same values set at construction.
            deductionText.setText(Html.fromHtml(String.format(
                    ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                            .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_deduction, "string",
                                    "coupon_dialog_deduction")),
                    0.0)));
            payButton.setText(String.format(
                    ZeusTransformUtils.getResources(this, "jaldalix.plugin.cloudgame")
                            .getString(ZeusTransformUtils.mapRes(R.string.coupon_dialog_pay, "string", "coupon_dialog_pay")),
                    payOrder.getOrderAmount() / 100.0));
        }
    }

    /**
     * Replaces any earlier listener with the wrapped one; only one listener is kept.
     */
    public void setCouponListener(CouponListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "0652c7353a43929415d7c87b266ae0d6")
                != null) {
            return;
        }
        this.listener = (CouponListener) ZeusTransformUtils.wrapperContextForParams(listener, CouponListener.class,
                "jaldalix.plugin.cloudgame");
    }
}
