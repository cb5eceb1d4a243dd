/*
 * Checks WsChannelCmd and Ack as JSON: that a cmd's seq, event, inst, comm and extra survive
 * toJson and fromJson, that an Ack parsed from JSON exposes req, resp and its own extra, and what
 * each typed getter answers when a key is missing or holds another type.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class WsChannelCmdTest {

    @Test
    public void cmdAndAckSurviveTheirJson() {
        // putComm takes a map or one key and value and returns the cmd, so calls chain; both forms
        // fill the same comm object.
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, "cloud_info_transmit")
                .putComm(Collections.singletonMap("token", "t1"))
                .putComm("func_name", "custom");
        cmd.putExtra("custom_msg", Collections.singletonMap("content", "hi"));
        cmd.putExtra("query_times", 3);
        cmd.putExtra("is_adult", true);

        // The parsed copy keeps the seq that create drew rather than drawing a new one.
        WsChannelCmd back = WsChannelCmd.fromJson(cmd.toJson());
        assertEquals(cmd.getSeq(), back.getSeq());
        assertEquals("open", back.getEvent());
        assertEquals("cloud_info_transmit", back.getInst());
        assertEquals("t1", back.getCommString("token"));
        assertEquals("custom", back.getComm("func_name"));
        assertEquals("hi", back.getExtraSubObj("custom_msg").get("content"));
        // The 3 stored as an int reads back as int 3 and as double 3.0, so the numeric getters
        // convert rather than demand the stored type.
        assertEquals(3, back.getExtraInt("query_times", -1));
        assertEquals(3.0, back.getExtraDouble("query_times", -1), 0);
        assertTrue(back.getExtraBoolean("is_adult"));

        // An ack nests the original cmd under req, the reply under resp, and its own result under
        // extra; getSeq answers the req's seq even though resp carries "9".
        String ackJson = "{\"req\":" + cmd.toJson() + ",\"resp\":{\"seq\":\"9\",\"event\":\"open\","
                + "\"inst\":\"cloud_follow_result\",\"extra\":{\"is_followed\":true}},"
                + "\"extra\":{\"code\":0,\"message\":\"ok\",\"support_list\":[\"exit\"]}}";
        Ack ack = Ack.fromJson(ackJson);
        assertEquals(cmd.getSeq(), ack.getSeq());
        assertEquals("open", ack.getEvent());
        assertEquals("cloud_info_transmit", ack.getReq().getInst());
        assertEquals("custom", ack.getReq().getCommString("func_name"));
        // code 0 read through getExtraDouble and cast agrees with getExtraInt.
        assertEquals(0, (int) ack.getExtraDouble("code", -1));
        assertEquals("ok", ack.getExtraString("message"));
        // A JSON array in extra reads back as a List of its elements.
        assertEquals(Arrays.asList("exit"), ack.getExtra("support_list"));
        assertEquals("cloud_follow_result", ack.getResp().getInst());
        assertTrue(ack.getResp().getExtraBoolean("is_followed"));
        assertEquals("ok", Ack.fromJson(ack.toJson()).getExtraString("message"));
    }

    @Test
    public void gettersFallBackToTheirDefaults() {
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Health.name, "force_offline_result");
        // Each create draws a new seq.
        assertNotEquals(cmd.getSeq(), WsChannelCmd.create(WsChannelRouter.Health.name, "x").getSeq());
        // With nothing put in extra the map stays null and toJson leaves the extra key out
        // entirely.
        assertNull(cmd.getExtraMap());
        assertFalse(cmd.toJson().contains("extra"));
        assertNull(cmd.getCommString("token"));
        assertEquals(-1.0, cmd.getCommDouble("app_id", -1.0), 0);
        assertEquals("a missing string reads \"\", as optString reads it", "", cmd.getExtraString("message"));
        assertEquals(-1.0, cmd.getExtraDouble("code", -1.0), 0);
        assertEquals(5, cmd.getExtraInt("detect_max_times", 5));
        assertFalse(cmd.getExtraBoolean("is_followed"));
        assertTrue(cmd.getExtraSubObj("custom_msg").isEmpty());

        // A string under code: the numeric getter answers its default, the string getter the text,
        // and the sub-object getter an empty map rather than null.
        cmd.putExtra("code", "not a number");
        assertEquals(-1.0, cmd.getExtraDouble("code", -1.0), 0);
        assertEquals("not a number", cmd.getExtraString("code"));
        assertTrue(cmd.getExtraSubObj("code").isEmpty());

        // An ack holding only req has neither extra nor resp, and both getters answer null.
        Ack ack = Ack.fromJson("{\"req\":" + cmd.toJson() + "}");
        assertNull(ack.getExtraMap());
        assertNull(ack.getResp());
        // Unlike getExtraMap, getExtraObj gives an object here, which the ack then holds as its
        // extra, so values put into it reach the typed getters.
        ack.getExtraObj().put("code", 1);
        assertSame(ack.getExtraObj(), ack.getExtraMap());
        assertEquals(1, ack.getExtraInt("code", -1));
    }
}
