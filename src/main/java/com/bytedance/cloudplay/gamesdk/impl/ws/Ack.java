/*
 * Models the JSON body of a long-link message, with lenient typed readers over the loosely typed
 * extra map. An ack made with create takes its seq and route from the command it answers, while
 * one parsed by Gson gets its fields from the JSON. getSeq and getEvent fall back to the embedded
 * request when the message's own values are null. WsChannelManager builds, serializes and
 * dispatches these objects.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A message on the open-platform long link: its seq, its route's name ("event") and its "extra"
 * fields. As an ack it also carries "req", the command it answers, and may carry "resp", a command
 * of its own; WsChannelCmd builds on it. Values parsed from JSON are Gson's (numbers are Doubles,
 * objects Maps, arrays Lists), so the typed getters convert and fall back to the default when the
 * key is missing or of another type.
 */
public class Ack {
    protected String seq;
    protected String event;
    protected Map<String, Object> extra;
    private WsChannelCmd req;
    private WsChannelCmd resp;

    /**
     * This constructor is package-private, so code outside the package gets an Ack only through
     * create or fromJson; WsChannelCmd calls it as its superclass.
     */
    Ack() {
    }

    /** The ack of req, with its seq and route. */
    static Ack create(WsChannelCmd req) {
        Ack ack = new Ack();
        ack.seq = req.getSeq();
        ack.event = req.getEvent();
        ack.req = req;
        return ack;
    }

    static Ack fromJson(String json) {
        return GsonUtil.fromJson(json, Ack.class);
    }

    public WsChannelCmd getReq() {
        return req;
    }

    public WsChannelCmd getResp() {
        return resp;
    }

    /** Its own seq, or else the request's. */
    public String getSeq() {
        // A non-null seq of its own always wins. With neither its own seq nor a request, the
        // result is null.
        return seq != null || req == null ? seq : req.getSeq();
    }

    /** Its own route's name, or else the request's. */
    public String getEvent() {
        return event != null || req == null ? event : req.getEvent();
    }

    /** The map itself, or null when nothing was put or received. */
    public Map<String, Object> getExtraMap() {
        return extra;
    }

    /** The map itself, created empty if missing, so changes stay on this message. */
    public Map<String, Object> getExtraObj() {
        if (extra == null) {
            extra = new HashMap<>();
        }
        return extra;
    }

    public Object getExtra(String key) {
        return extra == null ? null : extra.get(key);
    }

    /** The value as a string, "" when missing, the way JSONObject.optString reads it. */
    public String getExtraString(String key) {
        // Non-strings go through String.valueOf, so a Gson Double of 3 reads as "3.0", not "3".
        String value = asString(getExtra(key));
        return value == null ? "" : value;
    }

    public double getExtraDouble(String key, double def) {
        Object value = getExtra(key);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public int getExtraInt(String key, int def) {
        Object value = getExtra(key);
        // This truncates toward zero, so a Gson Double of 2.9 gives 2. A string "5" is not a
        // Number and gives def.
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public boolean getExtraBoolean(String key) {
        Object value = getExtra(key);
        // Only a real Boolean true counts; the string "true" or the number 1 reads as false.
        return value instanceof Boolean && (Boolean) value;
    }

    /** A nested object, or an empty map when there is none. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExtraSubObj(String key) {
        Object value = getExtra(key);
        // When the key is absent, the empty map returned is fresh and detached, so putting into it
        // does not change this message. A present map is returned as is.
        return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
    }

    public String toJson() {
        return GsonUtil.toJson(this);
    }

    static String asString(Object value) {
        // Null stays null, so callers can tell a missing value from the text "null".
        return value == null ? null : (value instanceof String ? (String) value : String.valueOf(value));
    }
}
