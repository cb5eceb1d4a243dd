/*
 * Maps each coupon kind to the integer code the server sends; VIP is code 2.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

/**
 * Kinds of coupon, by the integer the server sends as coupon_type.
 */
public enum CouponType {
    VIP(2);

    private final int value;

    CouponType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
