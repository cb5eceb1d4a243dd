// Stand-in for the websocket channel SDK's frame message: a Wire message written by hand from
// frame.proto beside it, as Wire's Java generator would write it, under the shortened builder and
// header names the client code calls (builder ab, header ac with key zT).
package com.bytedance.common.wschannel.model;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

/**
 * Declares no equals or hashCode, so two frames compare by identity, unlike Wire-generated
 * messages, which compare field by field.
 */
public final class Frame extends Message<Frame, Frame.ab> {
    public static final ProtoAdapter<Frame> ADAPTER = new FrameAdapter();

    public static final Long DEFAULT_SEQID = 0L;
    public static final Long DEFAULT_LOGID = 0L;
    public static final Integer DEFAULT_SERVICE = 0;
    public static final Integer DEFAULT_METHOD = 0;
    public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;

    public final Long seqid;
    public final Long logid;
    public final Integer service;
    public final Integer method;
    public final List<ac> headers;
    public final String payload_encoding;
    public final String payload_type;
    public final ByteString payload;

    public Frame(Long seqid, Long logid, Integer service, Integer method, List<ac> headers,
                 String payload_encoding, String payload_type, ByteString payload, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seqid = seqid;
        this.logid = logid;
        this.service = service;
        this.method = method;
        this.headers = Internal.immutableCopyOf("headers", headers);
        this.payload_encoding = payload_encoding;
        this.payload_type = payload_type;
        this.payload = payload;
    }

    @Override
    public ab newBuilder() {
        ab builder = new ab();
        builder.seqid = seqid;
        builder.logid = logid;
        builder.service = service;
        builder.method = method;
        builder.headers = Internal.copyOf(headers);
        builder.payload_encoding = payload_encoding;
        builder.payload_type = payload_type;
        builder.payload = payload;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // Prints every field, null ones as null, and the payload only as its byte count; Wire's
        // generated toString leaves out null fields and prints the payload through
        // ByteString.toString.
        return "Frame{seqid=" + seqid + ", logid=" + logid + ", service=" + service + ", method=" + method
                + ", headers=" + headers + ", payload_encoding=" + payload_encoding + ", payload_type="
                + payload_type + ", payload=" + (payload == null ? null : payload.size() + " bytes") + "}";
    }

    public static final class ab extends Message.Builder<Frame, ab> {
        public Long seqid;
        public Long logid;
        public Integer service;
        public Integer method;
        public List<ac> headers = Internal.newMutableList();
        public String payload_encoding;
        public String payload_type;
        public ByteString payload;

        public ab a(Long seqid) {
            this.seqid = seqid;
            return this;
        }

        public ab b(Long logid) {
            this.logid = logid;
            return this;
        }

        public ab a(Integer service) {
            this.service = service;
            return this;
        }

        public ab b(Integer method) {
            this.method = method;
            return this;
        }

        /**
         * Assigns the list without the check for null elements that Wire's generated list setters
         * make first.
         */
        public ab j(List<ac> headers) {
            this.headers = headers;
            return this;
        }

        public ab ch(String payload_encoding) {
            this.payload_encoding = payload_encoding;
            return this;
        }

        public ab ci(String payload_type) {
            this.payload_type = payload_type;
            return this;
        }

        public ab i(ByteString payload) {
            this.payload = payload;
            return this;
        }

        public Frame iJ() {
            return build();
        }

        @Override
        public Frame build() {
            return new Frame(seqid, logid, service, method, headers, payload_encoding, payload_type, payload,
                    buildUnknownFields());
        }
    }

    /** One header: message ExtendedEntry of frame.proto. */
    public static final class ac extends Message<ac, ac.ab> {
        public static final ProtoAdapter<ac> ADAPTER = new HeaderAdapter();

        public final String zT;
        public final String value;

        public ac(String zT, String value, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.zT = zT;
            this.value = value;
        }

        @Override
        public ab newBuilder() {
            ab builder = new ab();
            builder.zT = zT;
            builder.value = value;
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public String toString() {
            // Prints as key=value rather than in the Name{field=value} form that Wire's generated
            // toString uses.
            return zT + "=" + value;
        }

        public static final class ab extends Message.Builder<ac, ab> {
            public String zT;
            public String value;

            public ab cj(String key) {
                this.zT = key;
                return this;
            }

            public ab ck(String value) {
                this.value = value;
                return this;
            }

            public ac iL() {
                return build();
            }

            @Override
            public ac build() {
                return new ac(zT, value, buildUnknownFields());
            }
        }
    }

    private static final class FrameAdapter extends ProtoAdapter<Frame> {
        FrameAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Frame.class);
        }

        @Override
        public int encodedSize(Frame value) {
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, value.seqid)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, value.logid)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, value.service)
                    + ProtoAdapter.INT32.encodedSizeWithTag(4, value.method)
                    + ac.ADAPTER.asRepeated().encodedSizeWithTag(5, value.headers)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, value.payload_encoding)
                    + ProtoAdapter.STRING.encodedSizeWithTag(7, value.payload_type)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(8, value.payload)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Frame value) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.seqid);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.logid);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, value.service);
            ProtoAdapter.INT32.encodeWithTag(writer, 4, value.method);
            ac.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.headers);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, value.payload_encoding);
            ProtoAdapter.STRING.encodeWithTag(writer, 7, value.payload_type);
            ProtoAdapter.BYTES.encodeWithTag(writer, 8, value.payload);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Frame decode(ProtoReader reader) throws IOException {
            ab builder = new ab();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.a(ProtoAdapter.UINT64.decode(reader)); break;
                    case 2: builder.b(ProtoAdapter.UINT64.decode(reader)); break;
                    case 3: builder.a(ProtoAdapter.INT32.decode(reader)); break;
                    case 4: builder.b(ProtoAdapter.INT32.decode(reader)); break;
                    case 5: builder.headers.add(ac.ADAPTER.decode(reader)); break;
                    case 6: builder.ch(ProtoAdapter.STRING.decode(reader)); break;
                    case 7: builder.ci(ProtoAdapter.STRING.decode(reader)); break;
                    case 8: builder.i(ProtoAdapter.BYTES.decode(reader)); break;
                    default: reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        /**
         * Returns the frame unchanged, unknown fields included; Wire's generated redact instead
         * rebuilds the message, redacts each header and clears the unknown fields.
         */
        @Override
        public Frame redact(Frame value) {
            // frame.proto marks no field redacted
            return value;
        }
    }

    private static final class HeaderAdapter extends ProtoAdapter<ac> {
        HeaderAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ac.class);
        }

        @Override
        public int encodedSize(ac value) {
            return ProtoAdapter.STRING.encodedSizeWithTag(1, value.zT)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.value)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ac value) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, value.zT);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.value);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ac decode(ProtoReader reader) throws IOException {
            ac.ab builder = new ac.ab();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.cj(ProtoAdapter.STRING.decode(reader)); break;
                    case 2: builder.ck(ProtoAdapter.STRING.decode(reader)); break;
                    default: reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        /**
         * Also keeps the unknown fields, which Wire's generated redact would clear.
         */
        @Override
        public ac redact(ac value) {
            return value;
        }
    }
}
