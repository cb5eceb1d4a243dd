/*
 * Outcome codes grouped in bands: general failures near zero, -20s for auth, -30s for pay, -40s
 * for host and version, -50s for recording. The ad codes reuse 0 and positive values. The public
 * fields are mutable, so the shared constants are only as fixed as callers leave them.
 */
package com.bytedance.cloudplay.gamesdk.api.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of an SDK call: a code (0 is success) and a message. The constants are shared, so a
 * caller that changes a result's message works on {@link #deepCopy()}.
 */
public class Result {
    /**
     * isSuccess reads SUCCESS.code at call time, so changing this constant's code would change the
     * answer for every Result.
     */
    public static final Result SUCCESS = new Result(0, "success");
    public static final Result FAIL = new Result(-1, "fail");
    public static final Result CANCEL = new Result(-2, "cancel");
    public static final Result NOT_IN_CLOUD = new Result(-10, "not running in cloud");
    public static final Result NOT_INIT_SDK = new Result(-11, "sdk not initialized");
    public static final Result EMPTY_ORDER_INFO = new Result(-12, "order info is empty");
    public static final Result AUTH_FAIL = new Result(-20, "auth fail");
    public static final Result AUTH_CANCEL = new Result(-21, "auth cancel");
    public static final Result PAY_FAIL = new Result(-30, "pay fail");
    public static final Result PAY_CANCEL = new Result(-31, "pay cancel");
    public static final Result NOT_ONLINE = new Result(-40, "host not online");
    public static final Result APP_VERSION_NOT_SUPPORT = new Result(-41, "app version not support");
    public static final Result RECORD_HIGHLIGHT_FINISH = new Result(-50, "record highlight finish");
    public static final Result RECORD_OVER_LENGTH = new Result(-51, "record over length");
    public static final Result RECORD_EXPIRE = new Result(-52, "record expire");
    /** The ad codes are the ones the cloud side reports in cloud_ad_display_result. */
    public static final Result AD_DISPLAY_SUCCESS = new Result(0, "ad display success");
    /**
     * Because the ad codes are positive, isSuccess is false for every ad result except
     * AD_DISPLAY_SUCCESS, which shares code 0.
     */
    public static final Result AD_DISPLAY_FAIL = new Result(1, "ad display fail");
    public static final Result AD_ARRIVAL_FREQUENCY = new Result(100, "ad arrival frequency");
    public static final Result AD_WATCH_COMPLETE = new Result(101, "ad watch complete");
    public static final Result AD_WATCH_INCOMPLETE = new Result(102, "ad watch incomplete");

    /**
     * Public and non-final, so anyone can change even the shared constants.
     */
    public int code;
    public String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Result create(int code, String message) {
        return new Result(code, message);
    }

    /**
     * Copies the code and the message reference; strings are immutable, so the copy and the
     * original never share mutable state.
     */
    public Result deepCopy() {
        return new Result(code, message);
    }

    public boolean isSuccess() {
        // Compares only the code, so new Result(0, "anything").isSuccess() is true.
        return code == SUCCESS.code;
    }

    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            // The keys are non-null literals, so the catch never fires. A null message removes the
            // key, so the JSON then carries only code.
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException ignore) {
        }
        return json;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message='" + message + "'}";
    }
}
