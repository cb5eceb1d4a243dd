/*
 * Callback telling whether a given frame was sent.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

public interface MsgSendListener {
    void onSendResult(WsProxyChannelMsg msg, boolean success);
}
