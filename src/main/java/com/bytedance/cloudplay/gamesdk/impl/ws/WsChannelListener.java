/*
 * WsChannelManager routes traffic through this contract. listenEvents and wantReceiveInst decide
 * which listeners get a message. replyAckBySelf is asked of every matching listener before any of
 * them gets onMessageReceiveCmd. State changes go to every registered listener, whatever its
 * filters.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.util.List;

/**
 * A receiver on the open-platform long link. Commands and acks reach it when their route's name is
 * in listenEvents() and wantReceiveInst() accepts the instruction (of the request, for an ack).
 * All callbacks run on the main thread.
 */
public interface WsChannelListener {
    List<String> listenEvents();

    boolean wantReceiveInst(String inst);

    /** True when this listener answers the command itself, so no ack is sent for it. */
    boolean replyAckBySelf(WsChannelCmd cmd);

    /**
     * Called after the automatic ack, if there is one, has already been sent.
     */
    void onMessageReceiveCmd(WsChannelCmd cmd);

    void onMessageReceiveAck(Ack ack);

    void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState);
}
