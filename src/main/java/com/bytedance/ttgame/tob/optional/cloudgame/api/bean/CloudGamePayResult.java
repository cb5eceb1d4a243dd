/*
 * Carries one payment's outcome from the plug-in to a CloudGamePayCallback. Every field is final,
 * so a result never changes after construction. The order and product ids let the game match the
 * result to the purchase it started.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/** Pay result: code 0 is paid; the game's order and product ids come back with it. */
public class CloudGamePayResult {
    private final int code;
    private final String message;
    private final String cpOrderId;
    private final String productId;

    public CloudGamePayResult(int code, String message, String cpOrderId, String productId) {
        this.code = code;
        this.message = message;
        this.cpOrderId = cpOrderId;
        this.productId = productId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    @Override
    public String toString() {
        // Each string field sits inside quotes, so a null shows as 'null' and is easy to tell from
        // text.
        return "CloudGamePayResult{code=" + code + ", message='" + message + "', cpOrderId='" + cpOrderId
                + "', productId='" + productId + "'}";
    }
}
