/*
 * Checks what one login and one pay leave in the host stub's two recorders. coreData keeps one
 * JSON object per named service event. AppLog keeps each built-in event as a string that starts
 * with its name, along with the user id, a header map and a flush count. The service comes from
 * ServiceManager, is logged in, then paid with the shared order shape, and the client's answer is
 * pushed over the channel.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static jaldalix.optional.cloudgame.PluginLoginTest.logIn;
import static jaldalix.optional.cloudgame.PluginPayAndMessageTest.payInfo;
import static jaldalix.optional.cloudgame.PluginPayAndMessageTest.pushClientMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** What a login and a pay report: the host's service events, AppLog's built-in events and the user's ids. */
@RunWith(RobolectricTestRunner.class)
public class PluginReportingTest extends PluginInCloudTest {

    private List<String> appLogEvents() {
        List<String> names = new ArrayList<>();
        // Each recorded event is its name, a space, then its parameters, so cutting at the first
        // space leaves the names in recording order; an event with no space would make indexOf
        // return -1 and substring throw.
        for (String event : host.appLog.events) {
            names.add(event.substring(0, event.indexOf(' ')));
        }
        return names;
    }

    @Test
    public void loginAndPayAreReported() throws Exception {
        ICloudGameService service = ServiceManager.getService(ICloudGameService.class);
        logIn(host, server, service);

        JSONObject login = host.coreData.logsOf("osdk_login_result").get(0);
        assertEquals("success", login.getString("result"));
        assertEquals("open-1", login.getString("sdk_open_id"));
        assertEquals("osdk_aweme", login.getString("cg_login_type"));
        assertEquals(1, login.getInt("account_type"));
        assertEquals("yes", host.coreData.logsOf("osdk_login_register").get(0).getString("is_success"));
        // After login, both the core data and AppLog use the open id as the user's unique id,
        // while the numeric passport_uid 11 goes into AppLog's header.
        assertEquals("open-1", host.coreData.userUniqueId);
        assertEquals("open-1", host.appLog.userUniqueId);
        assertEquals(11L, ((Number) host.appLog.header.get("passport_uid")).longValue());
        // flushes counts uploads, so a count above zero shows the login events were pushed out
        // right away.
        assertTrue("uploaded at once", host.appLog.flushes.get() > 0);

        service.pay(payInfo("cp-1", null), result -> { });
        // Waiting for the pay request log first makes sure the pay reached the client before its
        // answer is pushed.
        await(() -> !host.coreData.logsOf("osdk_pay_request").isEmpty());
        pushClientMessage(host, "{\"action\":\"pay\",\"code\":0,\"outOrderId\":\"out-1\"}");
        await(() -> !host.coreData.logsOf("osdk_pay_result").isEmpty());
        // The created order's out_order_id and the paid amount of 600 cents both reach the service
        // events.
        assertEquals("out-1", host.coreData.logsOf("osdk_create_product_result").get(0).getString("out_order_id"));
        assertEquals(600, host.coreData.logsOf("osdk_pay_result").get(0).getInt("actually_amount"));
        // Seven built-in events in this order; index 6 is purchase, which carries is_success yes
        // for the code-0 answer.
        assertEquals(List.of("dt_login_request", "register", "log_in", "dt_create_product_request", "check_out",
                "dt_pay_request", "purchase"), appLogEvents());
        assertTrue(host.appLog.events.get(6).contains("\"is_success\":\"yes\""));
    }
}
