// Stand-in for the HMY message SDK's pay-string entity (from an HMY device's auth info file).
package com.cloudplay.messagesdk.entity;

public class PayStrInfo {
    private final int clientType;
    private final String payStr;

    public PayStrInfo(int clientType, String payStr) {
        this.clientType = clientType;
        this.payStr = payStr;
    }
}
