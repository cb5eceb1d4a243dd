/*
 * A plain mutable message: every field starts at 0 or null and is set either through the setters
 * or through the nested Builder, which writes the fields directly. Headers form a list of
 * key/value pairs that the builder creates on the first addMsgHeader. The reply target is stored
 * only as a flattened component-name string, whether it arrives as a ComponentName or as a string.
 */
package jaldalix.optional.cloudgame;

import android.content.ComponentName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One message of a websocket channel: what its Frame carries (ids, headers, payload) and the
 * channel it came on or goes to, which is set here and not sent on the wire. Serializable, so an
 * intent can carry it.
 */
public class WsChannelMsg implements Serializable {
    /** A message with nothing to deliver; compared by identity. */
    public static final WsChannelMsg EMPTY = new WsChannelMsg();

    private int channelId;
    private long logId;
    private long seqId;
    private int service;
    private int method;
    /**
     * Stays null until setMsgHeaders or the builder's first addMsgHeader, so readers must handle a
     * message with no list at all.
     */
    private List<MsgHeader> msgHeaders;
    private String payloadEncoding;
    private String payloadType;
    private byte[] payload;
    /**
     * Holds ComponentName.flattenToString's package/class form, or whatever string the builder was
     * given.
     */
    private String replayToComponentName;

    public WsChannelMsg() {
    }

    /** A copy of other's fields (the header list is shared). */
    public WsChannelMsg(WsChannelMsg other) {
        channelId = other.channelId;
        logId = other.logId;
        seqId = other.seqId;
        service = other.service;
        method = other.method;
        // The copy is shallow. The payload array is shared too, so changing its bytes through one
        // message shows in the other.
        msgHeaders = other.msgHeaders;
        payloadEncoding = other.payloadEncoding;
        payloadType = other.payloadType;
        payload = other.payload;
        replayToComponentName = other.replayToComponentName;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public List<MsgHeader> getMsgHeaders() {
        return msgHeaders;
    }

    public void setMsgHeaders(List<MsgHeader> msgHeaders) {
        this.msgHeaders = msgHeaders;
    }

    public String getPayloadEncoding() {
        return payloadEncoding;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public String getReplayToComponentName() {
        return replayToComponentName;
    }

    /** The component a reply goes to, kept flattened. */
    public void setComponentName(ComponentName componentName) {
        // Passing null clears the reply target instead of failing.
        replayToComponentName = componentName == null ? null : componentName.flattenToString();
    }

    /**
     * Must be Serializable itself, or serialising a message with headers fails even though the
     * ArrayList holding them is serialisable.
     */
    public static class MsgHeader implements Serializable {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class Builder {
        /**
         * Every setter writes into this single instance. build hands back that same object, so
         * calling build twice gives one message, and any setter called after build changes it.
         */
        private final WsChannelMsg msg = new WsChannelMsg();

        /**
         * The channel id is set only here. The other builder methods leave it alone.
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

        public Builder addMsgHeader(String key, String value) {
            // The list is created lazily. A built message with no added headers keeps a null list
            // rather than an empty one.
            if (msg.msgHeaders == null) {
                msg.msgHeaders = new ArrayList<>();
            }
            MsgHeader header = new MsgHeader();
            header.key = key;
            header.value = value;
            // Headers keep their order, and duplicate keys are kept as separate entries.
            msg.msgHeaders.add(header);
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

        /**
         * Takes an already flattened string as is, with no ComponentName conversion.
         */
        public Builder setReplyComponentName(String componentName) {
            msg.replayToComponentName = componentName;
            return this;
        }

        public WsChannelMsg build() {
            return msg;
        }
    }
}
