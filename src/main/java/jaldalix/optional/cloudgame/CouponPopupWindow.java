/*
 * Shows a coupon picker for one pay order as a focusable popup centred on an activity's window,
 * and passes the picker's pay or close choice on to a single CouponListener. setCouponListener
 * gives the picker a wrapper that marks the popup answered, forwards the choice and then
 * dismisses. The dismiss listener reports close only when no answer was given. The caller's
 * listener must be set before the user acts; otherwise the wrapper drops choices and dismissal
 * reports nothing.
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

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

import java.util.List;

public class CouponPopupWindow extends PopupWindow {
    private static final String TAG = "abkk";
    private CouponListener couponListener;
    private final CouponDialog contentView;
    // Set once the flow has heard pay or close from the picker.
    private boolean answered;

    public CouponPopupWindow(Context context, PayOrder order, List<Coupon> coupons) {
        this(context, null, order, coupons);
    }

    public CouponPopupWindow(Context context, AttributeSet attrs, PayOrder order, List<Coupon> coupons) {
        super(context, attrs);
        contentView = new CouponDialog(context, order, coupons);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(contentView);
        // The popup must be focusable for its content to receive key events such as back.
        setFocusable(true);
        //外部是否可以触怕
        setOutsideTouchable(false);
        // The content view itself needs focus, including in touch mode, for its key listener to be
        // called.
        getContentView().setFocusable(true);
        getContentView().setFocusableInTouchMode(true);
        getContentView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to the content view. A down touch outside its measured
                // bounds, or any outside event, is consumed, so touching around the picker does
                // not close it.
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getContentView().getMeasuredWidth()) || (y < 0) || (y >= getContentView().getMeasuredHeight()))) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }

        });
        // Back is taken by the popup's own frame, which dismisses it before the content's key
        // listener sees it; a picker closed without pay or close still tells the flow it closed.
        setOnDismissListener(() -> {
            if (!answered && couponListener != null) {
                couponListener.onClose(order);
            }
        });
    }

    public void setCouponListener(CouponListener listener) {
        couponListener = listener;
        // The picker gets a wrapper rather than the caller's listener, so answered is set before
        // forwarding and the dismiss that follows does not report a second close.
        contentView.setCouponListener(new CouponListener() {
            @Override
            public void onPay(PayOrder order, Coupon coupon) {
                if (couponListener != null) {
                    answered = true;
                    couponListener.onPay(order, coupon);
                    dismiss();
                }
            }

            @Override
            public void onClose(PayOrder order) {
                if (couponListener != null) {
                    answered = true;
                    couponListener.onClose(order);
                    dismiss();
                }
            }
        });
    }

    public void show(final Activity context) {
        // The exposure is reported with the current time in milliseconds, as a string, before the
        // popup appears.
        MonitorHelper.reportPaymentVoucherPopupExpo(String.valueOf(System.currentTimeMillis()));
        // Anchored to the decor view with CENTER gravity and zero offsets, so the popup sits at
        // the middle of the window.
        showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
