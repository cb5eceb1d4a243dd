/*
 * Builds outgoing long-link commands and parses incoming ones, adding the instruction and a
 * common-params map to what Ack holds. create stamps each command with a fresh seq from a
 * process-wide counter. putComm and putExtra return the command, so one can be built in a single
 * expression before WsChannelManager.sendMsg serializes it with toJson.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One command on the open-platform long link, sent or pushed. Its JSON is
 * {"seq", "event" (the route's name), "inst" (the instruction), "comm" (common params), "extra"};
 * a map never filled is left out.
 */
public class WsChannelCmd extends Ack {
    /**
     * The counter is seeded with the current time in milliseconds, so a new process starts its
     * seqs from the clock rather than from zero. incrementAndGet keeps them distinct across
     * threads.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private String inst;
    private Map<String, Object> comm;

    private WsChannelCmd() {
    }

    /** A new command with a seq of its own, unique in this process. */
    public static WsChannelCmd create(String event, String inst) {
        WsChannelCmd cmd = new WsChannelCmd();
        cmd.seq = String.valueOf(SEQ.incrementAndGet());
        cmd.event = event;
        cmd.inst = inst;
        return cmd;
    }

    static WsChannelCmd fromJson(String json) {
        return GsonUtil.fromJson(json, WsChannelCmd.class);
    }

    public String getInst() {
        return inst;
    }

    public WsChannelCmd putComm(Map<String, ?> params) {
        // A null map is ignored and leaves comm unset, which keeps it out of the JSON. Keys
        // already present are overwritten by the new values.
        if (params != null) {
            if (comm == null) {
                comm = new HashMap<>();
            }
            comm.putAll(params);
        }
        return this;
    }

    public WsChannelCmd putComm(String key, Object value) {
        if (comm == null) {
            comm = new HashMap<>();
        }
        comm.put(key, value);
        return this;
    }

    public Object getComm(String key) {
        return comm == null ? null : comm.get(key);
    }

    public String getCommString(String key) {
        // Gives null when the key is absent, unlike getExtraString, which gives an empty string.
        return asString(getComm(key));
    }

    public double getCommDouble(String key, double def) {
        Object value = getComm(key);
        return value instanceof Number ? ((Number) value).doubleValue() : def;
    }

    public WsChannelCmd putExtra(String key, Object value) {
        getExtraObj().put(key, value);
        return this;
    }
}
