// Stand-in for the HMY message SDK's cloud-id entity ("cid,algorithm,sign" of an HMY device file).
package com.cloudplay.messagesdk.entity;

public class CidInfo {
    private final String cid;
    private final String algorithm;
    private final String sign;

    public CidInfo(String cid, String algorithm, String sign) {
        this.cid = cid;
        this.algorithm = algorithm;
        this.sign = sign;
    }

    public String getCid() {
        return cid;
    }
}
