/*
 * Shows CouponPopupWindow over a Robolectric activity with a coupon page parsed by Gson, and
 * checks the prices, the selection rules and the pay and close callbacks. The popup lists coupons
 * through a CouponAdapter of CouponViews, opens collapsed with the first coupon chosen, and
 * reports each picker's end through its CouponListener: onPay with the chosen coupon or null, or
 * onClose. Every picker here is opened by show, which records both callbacks in events.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.bytedance.cloudplay.gamesdk.impl.model.Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import jaldalix.plugin.cloudgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CouponPickerTest {
    // as the coupon list reply carries them: a usable VIP coupon, a usable one, an unusable one
    private static final String PAGE = "{\"total\":3,\"list\":["
            + "{\"coupon_id\":\"c1\",\"coupon_name\":\"VIP 5 off\",\"amount\":500,\"threshold\":3000,\"valid_days\":7,\"coupon_type\":2,\"usable\":true},"
            + "{\"coupon_id\":\"c2\",\"coupon_name\":\"10 off\",\"amount\":1000,\"threshold\":2000,\"valid_days\":3,\"coupon_type\":1,\"usable\":true},"
            + "{\"coupon_id\":\"c3\",\"coupon_name\":\"20 off\",\"amount\":2000,\"threshold\":5000,\"valid_days\":1,\"coupon_type\":1,\"usable\":false}]}";

    /**
     * Each callback as "pay <order amount> <coupon id or null>" or "close <order amount>", so one
     * list shows every picker's end in order.
     */
    private final List<String> events = new ArrayList<>();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Also asserts the popup is showing before a test uses it.
     */
    private CouponPopupWindow show(Activity activity, PayOrder order, List<Coupon> coupons) {
        CouponPopupWindow popup = new CouponPopupWindow(activity, order, coupons);
        popup.setCouponListener(new CouponListener() {
            @Override
            public void onPay(PayOrder payOrder, Coupon coupon) {
                events.add("pay " + payOrder.getOrderAmount() + " " + (coupon == null ? null : coupon.getCouponId()));
            }

            @Override
            public void onClose(PayOrder payOrder) {
                events.add("close " + payOrder.getOrderAmount());
            }
        });
        popup.show(activity);
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void pickerPreselectsTheFirstCouponExpandsAndPaysWithTheSelectedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Page<Coupon> page = new Gson().fromJson(PAGE, new TypeToken<Page<Coupon>>() {
        }.getType());
        PayOrder order = new PayOrder("o1", 3000);
        CouponPopupWindow popup = show(activity, order, page.getList());
        View dialog = popup.getContentView();
        ListView list = dialog.findViewById(R.id.coupon_dialog_list_coupon);
        CouponAdapter adapter = (CouponAdapter) list.getAdapter();

        // Amounts are in hundredths: the order's 3000 shows as 30.00, the preselected c1's 500 as
        // 5.00, and pay is 3000 − 500 = 2500, shown as 25.00.
        assertEquals("订单金额：¥30.00", text(dialog, R.id.coupon_dialog_text_amount));
        assertEquals("代金券抵扣：-¥5.00", text(dialog, R.id.coupon_dialog_text_deduction));
        assertEquals("支付 ¥25.00", text(dialog, R.id.coupon_dialog_button_pay));
        assertEquals("collapsed, only the first coupon shows", 1, adapter.getCount());
        CouponView first = (CouponView) adapter.getView(0, null, list);
        assertTrue(first.isChecked());
        assertEquals("¥5", text(first, R.id.coupon_text_amount));
        // c1's threshold 3000 shows as a whole 30, and its amount as ¥5 without decimals.
        assertEquals("满30元可用", text(first, R.id.coupon_text_threshold));
        assertEquals(View.VISIBLE, first.findViewById(R.id.coupon_icon_vip).getVisibility());

        // Expanding shows all three rows and hides the expand link; c1, with coupon_type 2, shows
        // the VIP icon, while c3, type 1, does not.
        dialog.findViewById(R.id.coupon_dialog_text_expand).performClick();
        assertEquals(3, adapter.getCount());
        assertEquals(View.GONE, dialog.findViewById(R.id.coupon_dialog_text_expand).getVisibility());
        CouponView unusable = (CouponView) adapter.getView(2, null, list);
        // c3 is disabled both in its view and in the adapter, so a click on it is not taken.
        assertFalse("the unusable coupon is greyed and not clickable", unusable.findViewById(R.id.coupon).isEnabled());
        assertFalse(adapter.isEnabled(2));
        assertEquals(View.GONE, unusable.findViewById(R.id.coupon_icon_vip).getVisibility());

        // Row 1 is c2: 3000 − 1000 = 2000, shown as 20.00.
        list.performItemClick(null, 1, 1);
        assertEquals("支付 ¥20.00", text(dialog, R.id.coupon_dialog_button_pay));
        // tapping the selected coupon again drops it: full price
        list.performItemClick(null, 1, 1);
        assertEquals("代金券抵扣：-¥0.00", text(dialog, R.id.coupon_dialog_text_deduction));
        assertEquals("支付 ¥30.00", text(dialog, R.id.coupon_dialog_button_pay));
        // Picks c2 again, so the pay below reports c2 and closes the picker.
        list.performItemClick(null, 1, 1);
        dialog.findViewById(R.id.coupon_dialog_button_pay).performClick();
        assertFalse("paying closes the picker", popup.isShowing());

        // A new picker on the same order, ended by its close button, reports only onClose.
        CouponPopupWindow second = show(activity, order, page.getList());
        second.getContentView().findViewById(R.id.coupon_dialog_button_close).performClick();
        assertFalse(second.isShowing());
        assertEquals(List.of("pay 3000 c2", "close 3000"), events);

        // With the preselected coupon dropped, pay goes on at full price without one.
        CouponPopupWindow third = show(activity, order, page.getList());
        ((ListView) third.getContentView().findViewById(R.id.coupon_dialog_list_coupon)).performItemClick(null, 0, 0);
        third.getContentView().findViewById(R.id.coupon_dialog_button_pay).performClick();
        assertEquals("pay 3000 null", events.get(2));

        // An empty list shows no coupon row; back closes the picker as its close button does.
        CouponPopupWindow empty = show(activity, order, List.of());
        ListView emptyList = empty.getContentView().findViewById(R.id.coupon_dialog_list_coupon);
        assertEquals(0, emptyList.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        View frame = empty.getContentView().getRootView();
        // Back is sent as a down then an up event, as a key press gives, and the close is recorded
        // as the fourth event.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(empty.isShowing());
        assertEquals("close 3000", events.get(3));
    }
}
