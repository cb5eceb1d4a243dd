/*
 * Callbacks for leaving the coupon dialog, either to pay or to close.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;

public interface CouponListener {
    void onPay(PayOrder payOrder, Coupon coupon);

    void onClose(PayOrder payOrder);
}
