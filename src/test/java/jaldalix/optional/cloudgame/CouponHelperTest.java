package jaldalix.optional.cloudgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.api.model.PayOrder;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import jaldalix.plugin.cloudgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CouponHelperTest {
    @Test
    public void queriedCouponsPickOrPayWithout() throws Exception {
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/open/api/v1/pay/coupon/user/valid/list", ex -> {
            String req = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            bodies.add(req);
            String body = req.contains("\"order_amount\":1") ? "{\"code\":0,\"data\":{\"total\":0,\"list\":[]}}"
                : "{\"code\":0,\"data\":{\"total\":1,\"list\":[{\"coupon_id\":\"c1\",\"coupon_name\":\"n\",\"amount\":500,\"threshold\":100,\"valid_days\":2,\"coupon_type\":2,\"usable\":true}]}}";
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length); ex.getResponseBody().write(b); ex.close();
        });
        server.start();
        Api.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> ev = Collections.synchronizedList(new ArrayList<>());
        CouponListener l = new CouponListener() {
            public void onPay(PayOrder o, Coupon c) { ev.add("pay " + o.getOrderAmount() + " " + (c == null ? null : c.getCouponId())); }
            public void onClose(PayOrder o) { ev.add("close"); }
        };
        CouponHelper.queryCoupons(activity, new PayOrder("o", 1), l);
        for (int i = 0; i < 500 && ev.isEmpty(); i++) Thread.sleep(10);
        CouponHelper.queryCoupons(activity, new PayOrder("o", 3000), l);
        PopupWindow p = null;
        for (int i = 0; i < 500 && p == null; i++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); }
        System.out.println("PAY " + ((TextView) p.getContentView().findViewById(R.id.coupon_dialog_button_pay)).getText());
        p.getContentView().findViewById(R.id.coupon_dialog_button_pay).performClick();
        System.out.println(bodies + " " + ev);
        server.stop(0);
    }
}
