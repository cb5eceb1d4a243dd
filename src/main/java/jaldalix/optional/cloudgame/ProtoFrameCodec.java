/*
 * Translates between protobuf Frame bytes and the WsChannelMsg model. decode parses with
 * Frame.ADAPTER, fills absent fields with defaults, and copies ids, service, method, headers and
 * payload into a new message. encode takes the reverse path through a Frame builder and
 * Frame.ADAPTER.encode. Both methods first ask PatchProxy for a Robust patch result and return it
 * unchanged when present, so their own bodies run only when no patch answers.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.model.Frame;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.Wire;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.ByteString;

/**
 * Converts between the protobuf Frame bytes and WsChannelMsg. Creation is limited to this
 * package.
 */
public class ProtoFrameCodec implements FrameCodec {
    /**
     * Robust patch hook shared by all instances and passed to PatchProxy.proxy at the start of
     * each method.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    ProtoFrameCodec() {}

    // Public API for packaging and parsing binary data
    @Override
    public WsChannelMsg decode(byte[] frameBytes) throws IOException {
        // The input is wrapped in an Object array so a patch sees the same argument, and a
        // non-null result skips the decode below.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{frameBytes},this,changeQuickRedirect,false,"bfc07184203ccec84b3ab2798dffa26c");
        if (proxy != null)
        {
            return (WsChannelMsg)proxy.result;
        }
        // parse
        Frame frame = (Frame) ZeusTransformUtils.preCheckCast(Frame.ADAPTER.decode(frameBytes), Frame.class, "jaldalix.plugin.cloudgame");

        //convert to WsChannelMsg
        long seqid = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.seqid, Frame.DEFAULT_SEQID), Long.class, "jaldalix.plugin.cloudgame");
        // Wire.get returns the field when it is set and the Frame default otherwise, so missing
        // ids, service or method still unbox to primitives without a NullPointerException.
        long logid = (Long) ZeusTransformUtils.preCheckCast(Wire.get(frame.logid, Frame.DEFAULT_LOGID), Long.class, "jaldalix.plugin.cloudgame");
        int service = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.service, Frame.DEFAULT_SERVICE), Integer.class, "jaldalix.plugin.cloudgame");
        int method = (Integer) ZeusTransformUtils.preCheckCast(Wire.get(frame.method, Frame.DEFAULT_METHOD), Integer.class, "jaldalix.plugin.cloudgame");
        // An absent header list becomes an empty list, so a frame with no headers still yields an
        // empty, non-null header list on the message.
        List<Frame.ac> origHeaders = (List<Frame.ac>) ZeusTransformUtils.preCheckCast(Wire.get(frame.headers, Collections.<Frame.ac>emptyList()), List.class, "jaldalix.plugin.cloudgame");

        // Missing encoding and type strings become empty strings rather than null.
        String payloadEncoding = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_encoding, ""), String.class, "jaldalix.plugin.cloudgame");
        String payloadType = (String) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload_type, ""), String.class, "jaldalix.plugin.cloudgame");
        // The payload ByteString is copied into a plain byte array for the message.
        byte[] originPayload = ((ByteString) ZeusTransformUtils.preCheckCast(Wire.get(frame.payload, Frame.DEFAULT_PAYLOAD), ByteString.class, "jaldalix.plugin.cloudgame")).toByteArray();

        WsChannelMsg message = new WsChannelMsg();

        //header
        message.setLogId(logid);
        message.setSeqId(seqid);
        message.setService(service);
        message.setMethod(method);
        if (origHeaders != null && origHeaders.size() >= 0) {
            List<WsChannelMsg.MsgHeader> headers = new ArrayList<>();
            for (Object item : origHeaders) {
                // A missing key or value on a header is stored as an empty string.
                Frame.ac header = (Frame.ac) ZeusTransformUtils.preCheckCast(item, Frame.ac.class, "jaldalix.plugin.cloudgame");
                WsChannelMsg.MsgHeader wsHeader = new WsChannelMsg.MsgHeader();
                wsHeader.setKey((String) ZeusTransformUtils.preCheckCast(Wire.get(header.zT, ""), String.class, "jaldalix.plugin.cloudgame"));
                wsHeader.setValue((String) ZeusTransformUtils.preCheckCast(Wire.get(header.value, ""), String.class, "jaldalix.plugin.cloudgame"));
                headers.add(wsHeader);
            }
            message.setMsgHeaders(headers);
        }
        message.setPayloadEncoding(payloadEncoding);
        message.setPayloadType(payloadType);
        message.setPayload(originPayload);

        return message;
    }

    @Override
    public byte[] encode(WsChannelMsg message) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{message},this,changeQuickRedirect,false,"f322088a741b8f31d1c3e623c9e5ec05");
        if (proxy != null)
        {
            return (byte[])proxy.result;
        }
        // A null message encodes to null rather than throwing.
        if (message == null) {
            return null;
        }
        // A null payload becomes ByteString.EMPTY, so the builder never gets a null payload.
        ByteString payload = message.getPayload() != null ? ByteString.of(message.getPayload()) : ByteString.EMPTY;

        // Log id, seq id, service and method are boxed before being passed, and the Long or
        // Integer type picks which overload of each call is used.
        Frame.ab builder = new Frame.ab()
                .b(Long.valueOf(message.getLogId()))
                .a(Long.valueOf(message.getSeqId()))
                .a(Integer.valueOf(message.getService()))
                .ch(message.getPayloadEncoding())
                .ci(message.getPayloadType())
                .i(payload)
                .b(Integer.valueOf(message.getMethod()));

        List<WsChannelMsg.MsgHeader> headers = message.getMsgHeaders();
        List<Frame.ac> headersOfFrame = new ArrayList<>();
        if (headers != null) {
            for (Object item : headers) {
                WsChannelMsg.MsgHeader header = (WsChannelMsg.MsgHeader) ZeusTransformUtils.preCheckCast(item, WsChannelMsg.MsgHeader.class, "jaldalix.plugin.cloudgame");
                headersOfFrame.add(new Frame.ac.ab().cj(header.getKey()).ck(header.getValue()).iL());
            }
        }
        // A null or empty header list skips this builder call, so a message with no headers
        // encodes with none.
        if (!headersOfFrame.isEmpty()) {
            builder.j(headersOfFrame);
        }

        // Builds the Frame and serializes it with Frame.ADAPTER into the returned bytes.
        return Frame.ADAPTER.encode(builder.iJ());
    }
}
