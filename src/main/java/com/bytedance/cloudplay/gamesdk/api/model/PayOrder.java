/*
 * Immutable pair of an order id and an amount in cents. Only isValid checks them.
 */
package com.bytedance.cloudplay.gamesdk.api.model;

/** An order the game asks the player to pay: its id and its amount in cents. */
public class PayOrder {
    private String orderId;
    private long orderAmount;

    public PayOrder(String orderId, long orderAmount) {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOrderAmount() {
        return orderAmount;
    }

    public boolean isValid() {
        // Examples: ("o1", 0) and ("", 100) are invalid, ("o1", 1) is valid; the constructor
        // itself accepts any values.
        return orderId != null && !orderId.isEmpty() && orderAmount > 0;
    }

    @Override
    public String toString() {
        return "PayOrder{orderId='" + orderId + "', orderAmount=" + orderAmount + "}";
    }
}
