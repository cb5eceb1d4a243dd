/*
 * Gson target for one coupon, read-only after parsing, holding its amount, threshold, lifetime,
 * type and a usability flag.
 */
package com.bytedance.cloudplay.gamesdk.impl.model;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon of the player's, as the coupon list reply gives it. Amounts are in cents.
 */
public class Coupon {
    @SerializedName("coupon_id")
    private String couponId;
    @SerializedName("coupon_name")
    private String couponName;
    /**
     * Example: amount 1000 with threshold 10000 takes 10.00 off an order of at least 100.00.
     */
    @SerializedName("amount")
    private int amount;
    @SerializedName("threshold")
    private int threshold;
    /**
     * Primitive fields: a missing key leaves 0, or false for usable, so a coupon without usable
     * reads as not usable.
     */
    @SerializedName("valid_days")
    private int validDays;
    @SerializedName("coupon_type")
    private int couponType;
    @SerializedName("usable")
    private boolean usable;

    public String getCouponId() {
        return couponId;
    }

    public String getCouponName() {
        return couponName;
    }

    /**
     * The deduction, in cents.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * The order amount from which the coupon applies, in cents.
     */
    public int getThreshold() {
        return threshold;
    }

    public int getValidDays() {
        return validDays;
    }

    /**
     * Compared with {@link CouponType#getValue()}.
     */
    public int getCouponType() {
        return couponType;
    }

    /**
     * Whether the coupon can be used on this order.
     */
    public boolean isUsable() {
        return usable;
    }
}
