/*
 * A plain mutable bean. Setters store values unchecked and getters return them exactly as stored,
 * so no field is required or validated here.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

/**
 * What the game pays for. With sdkParam set (an order the game's server made) the plug-in pays
 * that order; without it the plug-in creates the order from these fields first.
 */
public class CloudGamePayInfo {
    private String sdkParam;
    private String cpOrderId;
    private String productId;
    private String productName;
    private String productDesc;
    private String productType;
    /**
     * A count of items, independent of amountInCent in this class.
     */
    private int productNumber;
    /**
     * The price in the currency's smallest unit. For example, 6.00 is stored as 600, and an int
     * tops out at 2147483647 cents.
     */
    private int amountInCent;
    private String callbackUrl;
    private String extraInfo;
    /**
     * Stored and returned like every other field, with no check against the login data.
     */
    private String sdkOpenId;

    public String getSdkParam() {
        return sdkParam;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(int productNumber) {
        this.productNumber = productNumber;
    }

    public int getAmountInCent() {
        return amountInCent;
    }

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getSdkOpenId() {
        return sdkOpenId;
    }

    public void setSdkOpenId(String sdkOpenId) {
        this.sdkOpenId = sdkOpenId;
    }

    @Override
    public String toString() {
        // Prints only the order id, product id, amount and sdkParam. Product name, description,
        // type and number, the callback URL, extra info and open id are left out.
        return "CloudGamePayInfo{cpOrderId='" + cpOrderId + "', productId='" + productId + "', amountInCent="
                + amountInCent + ", sdkParam='" + sdkParam + "'}";
    }
}
