// Stand-in for the host websocket channel plug-in's connection event.
package com.bytedance.ttgame.tob.common.plugin.api.ws.bean;

public class WsConnectEvent {
    private final WsConnectionState state;

    public WsConnectEvent(WsConnectionState state) {
        this.state = state;
    }

    public WsConnectionState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "WsConnectEvent{state=" + state + "}";
    }
}
