/*
 * Holds one frame as plain public fields, filled by a fluent builder that writes straight into a
 * single instance. Fields that are not set stay 0 or null.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import java.util.HashMap;
import java.util.Map;

/** One frame on the long link: routing ids, headers and payload. */
public class WsProxyChannelMsg {
    public int channelId;
    public long logId;
    public long seqId;
    public int service;
    public int method;
    public Map<String, String> msgHeaders;
    public String payloadEncoding;
    public String payloadType;
    public byte[] payload;
    public String replayToComponentName;

    /**
     * Each builder owns one message, so build hands back that same object every time, and later
     * setter calls change it too.
     */
    public static class Builder {
        private final WsProxyChannelMsg msg = new WsProxyChannelMsg();

        /**
         * The only way to get a builder, so every built message has a channel id; all the other
         * fields are optional.
         */
        public static Builder create(int channelId) {
            Builder builder = new Builder();
            builder.msg.channelId = channelId;
            return builder;
        }

        public Builder setLogId(long logId) {
            msg.logId = logId;
            return this;
        }

        public Builder setSeqId(long seqId) {
            msg.seqId = seqId;
            return this;
        }

        public Builder setService(int service) {
            msg.service = service;
            return this;
        }

        public Builder setMethod(int method) {
            msg.method = method;
            return this;
        }

        /**
         * Keeps the caller's map itself rather than a copy, so a later addMsgHeader writes into
         * that map.
         */
        public Builder setMsgHeaders(Map<String, String> headers) {
            msg.msgHeaders = headers;
            return this;
        }

        /**
         * Creates a HashMap on first use. A repeated key keeps only its last value, because put
         * replaces the earlier one.
         */
        public Builder addMsgHeader(String key, String value) {
            if (msg.msgHeaders == null) {
                msg.msgHeaders = new HashMap<>();
            }
            msg.msgHeaders.put(key, value);
            return this;
        }

        public Builder setPayloadEncoding(String payloadEncoding) {
            msg.payloadEncoding = payloadEncoding;
            return this;
        }

        public Builder setPayloadType(String payloadType) {
            msg.payloadType = payloadType;
            return this;
        }

        public Builder setPayload(byte[] payload) {
            msg.payload = payload;
            return this;
        }

        public Builder setReplyComponentName(String componentName) {
            msg.replayToComponentName = componentName;
            return this;
        }

        public WsProxyChannelMsg build() {
            return msg;
        }
    }
}
