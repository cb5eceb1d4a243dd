// Stand-in for the host websocket channel plug-in's message.
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean;

import java.util.HashMap;
import java.util.Map;

public class WsMessageInfo {
    private int channelId;
    private long seqId;
    private long logId;
    private int service;
    private int method;
    private String payloadEncoding;
    private String payloadType;
    private byte[] payLoad;
    private String replayToComponentName;
    private final Map<String, String> msgHeaders = new HashMap<>();

    public int getChannelId() {
        return channelId;
    }

    public long getSeqId() {
        return seqId;
    }

    public long getLogId() {
        return logId;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    public String getPayloadEncoding() {
        return payloadEncoding;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public byte[] getPayLoad() {
        return payLoad;
    }

    public String getReplayToComponentName() {
        return replayToComponentName;
    }

    public Map<String, String> getMsgHeaders() {
        return msgHeaders;
    }

    public static class Builder {
        private final WsMessageInfo info = new WsMessageInfo();

        public Builder(int channelId) {
            info.channelId = channelId;
        }

        public Builder seqId(long seqId) {
            info.seqId = seqId;
            return this;
        }

        public Builder logId(long logId) {
            info.logId = logId;
            return this;
        }

        public Builder serviceAndMethod(int service, int method) {
            info.service = service;
            info.method = method;
            return this;
        }

        public Builder payloadInfo(String encoding, String type, byte[] payload) {
            info.payloadEncoding = encoding;
            info.payloadType = type;
            info.payLoad = payload;
            return this;
        }

        public Builder replyComponentName(String componentName) {
            info.replayToComponentName = componentName;
            return this;
        }

        public Builder msgHeader(String key, String value) {
            info.msgHeaders.put(key, value);
            return this;
        }

        public WsMessageInfo build() {
            return info;
        }
    }
}
