/*
 * Drives the cloud-game service's pay and custom-message calls against the host and server stubs
 * inherited from PluginInCloudTest. Each call leaves as a JSON command on the host's channel, and
 * the player's client answers with a frame pushed into that same channel. pushClientMessage builds
 * such an incoming frame, sentContents unpacks the outgoing ones, and payInfo builds a fixed
 * 600-cent order. Every pay in a test reports through payCallback into one shared results list, so
 * assertions read it in arrival order. The server-created order path needs logIn first, while an
 * order passed in through sdkParam does not.
 */
package jaldalix.optional.cloudgame;

import static jaldalix.optional.cloudgame.MessageChannelTest.await;
import static jaldalix.optional.cloudgame.PluginLoginTest.logIn;
import static org.junit.Assert.assertEquals;

import com.bytedance.ttgame.tob.framework.host.HostFramework;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo;
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Pay (both paths) and custom messages through the plug-in, the player's client answering over the link. */
@RunWith(RobolectricTestRunner.class)
public class PluginPayAndMessageTest extends PluginInCloudTest {
    /**
     * Holds one "code cpOrderId" string per finished pay, filled from the callback and read after
     * await; as an instance field, JUnit gives each test a fresh list.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Flattens each result to its code and the game's order id, so a whole run can be compared as
     * one list of strings.
     */
    private final CloudGamePayCallback payCallback = result -> results.add(result.getCode() + " " + result.getCpOrderId());

    /** A message from the player's client, as the open platform delivers it. */
    static void pushClientMessage(HostFramework host, String content) throws Exception {
        // The frame goes in with 1 as the first argument and a fresh seq for every push; the text
        // sits twice nested, extra.custom_msg.content, as a JSON string, the same nesting
        // sentContents unwraps.
        host.ws.channel.push(1, new JSONObject().put("seq", "c-" + System.nanoTime()).put("event", "open")
                .put("inst", "cloud_info_transmit")
                .put("extra", new JSONObject().put("custom_msg", new JSONObject().put("content", content))).toString());
    }

    /** The contents of the custom messages sent to the client, raw. */
    static List<JSONObject> sentContents(HostFramework host) throws Exception {
        List<JSONObject> contents = new ArrayList<>();
        // Walks every command the host has sent, in sentJson order, skipping any without
        // extra.custom_msg, so last() on the result gives the newest custom message.
        for (JSONObject cmd : host.ws.channel.sentJson()) {
            JSONObject extra = cmd.optJSONObject("extra");
            JSONObject msg = extra == null ? null : extra.optJSONObject("custom_msg");
            if (msg != null) {
                // A custom_msg without a content string throws JSONException here, which the await
                // condition below catches and treats as not yet.
                contents.add(new JSONObject(msg.getString("content")));
            }
        }
        return contents;
    }

    /**
     * Every order is one unit of the same product at 600 cents; only the game's order id and
     * sdkParam vary, and a null sdkParam makes the plug-in create the order on the server.
     */
    static CloudGamePayInfo payInfo(String cpOrderId, String sdkParam) {
        CloudGamePayInfo info = new CloudGamePayInfo();
        info.setCpOrderId(cpOrderId);
        info.setProductId("p-1");
        info.setProductName("gems");
        info.setAmountInCent(600);
        info.setProductNumber(1);
        info.setSdkParam(sdkParam);
        return info;
    }

    @Test
    public void payCreatesTheOrderAndTheClientAnswersIt() throws Exception {
        logIn(host, server, service);

        // With no sdkParam the plug-in first creates the order on the server, so the pay command
        // reaches the channel later; await polls until the newest custom message has action pay.
        service.pay(payInfo("cp-1", null), payCallback);
        await(() -> {
            try {
                return "pay".equals(last(sentContents(host)).optString("action"));
            } catch (Exception e) {
                return false;
            }
        });
        // The order request carries the session's access token from logIn and the amount as the
        // decimal string of 600 cents.
        Map<String, String> order = server.requestsTo("/osdk/payment/cloudgaming/direct_create_order").get(0).params;
        assertEquals("at-1", order.get("access_token"));
        assertEquals("600", order.get("amount"));
        assertEquals("cp-1", order.get("cp_order_id"));
        // out-1 comes from the server's order; the client's answer below echoes it so the plug-in
        // can match that answer to this pay.
        assertEquals("out-1", last(sentContents(host)).getString("outOrderId"));
        pushClientMessage(host, "{\"action\":\"pay\",\"code\":0,\"errorMsg\":\"\",\"outOrderId\":\"out-1\"}");
        await(() -> results.size() == 1);
        // Code 0 from the client reaches the game unchanged, and the pay result log marks the
        // server-created order as old_path.
        assertEquals("0 cp-1", results.get(0));
        JSONObject payResult = last(host.coreData.logsOf("osdk_pay_result"));
        assertEquals("success", payResult.getString("result"));
        assertEquals("old_path", payResult.getString("pay_path_method"));
    }

    @Test
    public void payRules() throws Exception {
        // An order the game's server made: paid as given; the client's codes become union codes.
        service.pay(payInfo("cp-2", "cgpay://pay?url=" + android.net.Uri.encode("https://pay.example/p?order_id=o-9&out_order_id=out-9")), payCallback);
        assertEquals("out-9", last(sentContents(host)).getString("outOrderId"));
        pushClientMessage(host, "{\"action\":\"pay\",\"code\":302,\"errorMsg\":\"cancel\",\"outOrderId\":\"out-9\"}");
        await(() -> results.size() == 1);
        // The client's code 302 reaches the game as 104, and an order from sdkParam is logged as
        // new_path.
        assertEquals("104 cp-2", results.get(0));
        assertEquals("new_path", last(host.coreData.logsOf("osdk_pay_result")).getString("pay_path_method"));

        // A result for an order nobody waits for reaches no one.
        pushClientMessage(host, "{\"action\":\"pay\",\"code\":0,\"outOrderId\":\"out-9\"}");
        // No out order id in the game's order, and no session for the server's order.
        service.pay(payInfo("cp-3", "cgpay://pay?order_id=o-3"), payCallback);
        // cp-3's sdkParam has order_id but no out_order_id and fails with -1001; cp-4 needs the
        // server path, and since this test never logs in it fails with -1002.
        service.pay(payInfo("cp-4", null), payCallback);
        await(() -> results.size() == 3);
        // Exactly three entries show the second answer for out-9 added nothing, its waiter having
        // already been answered.
        assertEquals(List.of("104 cp-2", "-1001 cp-3", "-1002 cp-4"), results);
    }

    @Test
    public void customMessagesGoBothWays() throws Exception {
        List<String> got = new ArrayList<>();
        com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler handler =
                message -> got.add(message.getType() + " " + message.getData());
        // Registered before anything is sent, so the reply pushed later reaches it.
        service.registerMessageHandler(handler);

        // The callback adds "sent" only after the ack pushed below.
        service.sendMessage(new com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage("greet", "hi"),
                new com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback() {
                    public void onSuccess() {
                        got.add("sent");
                    }

                    public void onFail(int code, String errorMsg) {
                        got.add("failed " + code);
                    }
                });
        JSONObject sent = last(host.ws.channel.sentJson());
        // The outgoing content has action gamecp_custom, and its body is again a JSON string that
        // holds the message type.
        JSONObject content = new JSONObject(sent.getJSONObject("extra").getJSONObject("custom_msg").getString("content"));
        assertEquals("gamecp_custom", content.getString("action"));
        assertEquals("greet", new JSONObject(content.getString("body")).getString("type"));
        // The open platform acks the message.
        host.ws.channel.push(2, new JSONObject().put("req", sent).put("extra", new JSONObject().put("code", 0)).toString());

        // Only action gamecp_custom reaches the handler, its body's type and data becoming the
        // message's; the other action is ignored, so two entries mean sent plus reply yo.
        pushClientMessage(host, "{\"action\":\"gamecp_custom\",\"body\":\"{\\\"type\\\":\\\"reply\\\",\\\"data\\\":\\\"yo\\\"}\"}");
        pushClientMessage(host, "{\"action\":\"other\",\"body\":\"{}\"}");
        await(() -> got.size() == 2);
        // After unregistering, the late message is pushed and the looper drained with idle, so its
        // absence from the list shows the handler no longer hears it.
        service.unregisterMessageHandler(handler);
        pushClientMessage(host, "{\"action\":\"gamecp_custom\",\"body\":\"{\\\"type\\\":\\\"late\\\"}\"}");
        MessageChannelTest.idle();
        assertEquals(List.of("sent", "reply yo"), got);
    }

    /**
     * Throws on an empty list, so callers use it only after something was sent or logged.
     */
    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
