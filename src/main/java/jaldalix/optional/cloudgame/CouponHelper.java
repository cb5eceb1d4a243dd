/*
 * Fetches the user's valid coupons for a pay order and either shows them in a popup or carries on
 * paying without one. queryCoupons builds a POST body from the SDK config's token and game id plus
 * the order amount, and handles the reply in an anonymous callback. A non-empty page goes to
 * showCoupons on the UI thread, which hands the listener to a CouponPopupWindow. An empty page, a
 * non-zero body code or a failed request all end in listener.onPay(order, null).
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.model.Page;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class CouponHelper {
    private static final String TAG = "abkq";

    public static void queryCoupons(Activity activity, PayOrder order, CouponListener listener) {

        SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
        String url = Api.getFullUrl("/open/api/v1/pay/coupon/user/valid/list");

        // LinkedHashMap keeps insertion order, so the JSON body lists token, order_amount and
        // package_name in that order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("token", config.getToken());
        params.put("order_amount", order.getOrderAmount());
        params.put("package_name", config.getGameId());

        NetworkClient.inst().postJsonAsync(url, params, new NetworkClient.CallBack<Page<Coupon>>() {
            // These fields shadow the method parameters; init fills them before the instance
            // reaches postJsonAsync, so onResult reads the values captured at call time.
            private Activity activity;
            private PayOrder order;
            private CouponListener listener;

            @Override
            public void onResult(NetworkClient.HttpResponse<Page<Coupon>> resp) {
                Result result = null;
                if (resp.isSuccess()) {
                    NetworkClient.Body<Page<Coupon>> body = resp.getBody();
                    if (body.getCode() == 0) {
                        Page<Coupon> couponPage = body.getData();
                        // A null page or a total of zero counts as no coupons: a total of 3 opens
                        // the popup, while a total of 0 pays at once.
                        if (couponPage != null && couponPage.getTotal() > 0) {
                            activity.runOnUiThread(() -> showCoupons(activity, order, couponPage, listener));
                        } else {
                            // No usable coupons: continue paying without one
                            if (listener != null) {
                                listener.onPay(order, null);
                            }
                        }
                    } else {
                        result = Result.FAIL.deepCopy();
                    }
                } else {
                    result = Result.FAIL.deepCopy();
                }

                // Both failure branches set result, so a failed request or a non-zero code also
                // continues payment with a null coupon rather than stopping.
                if (result != null && listener != null) {
                    listener.onPay(order, null);
                }
            }

            @Override
            public Type getType() {
                // The empty anonymous TypeToken subclass keeps the full Body<Page<Coupon>> type
                // that erasure would otherwise drop.
                return new TypeToken<NetworkClient.Body<Page<Coupon>>>() {
                }.getType();
            }

            NetworkClient.CallBack<Page<Coupon>> init(Activity activity, PayOrder order, CouponListener listener) {
                this.activity = activity;
                this.order = order;
                this.listener = listener;
                return this;
            }
        }.init(activity, order, listener));
    }

    private static void showCoupons(Activity activity, PayOrder order, Page<Coupon> couponPage, CouponListener listener) {
        CouponPopupWindow couponWindow = new CouponPopupWindow(activity, order, couponPage.getList());
        couponWindow.setCouponListener(listener);
        couponWindow.show(activity);
    }
}
