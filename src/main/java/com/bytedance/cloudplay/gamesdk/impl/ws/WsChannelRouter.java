/*
 * Pairs each route's event text with its frame service id. WsChannelManager.sendMsg reads only the
 * service, so the event a command carries is whatever was given to WsChannelCmd.create.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

/**
 * The services behind the open-platform long link. {@link #name} is the "event" of every command
 * sent on the route and what listeners name in listenEvents(); {@link #service} is the frame's
 * service id.
 */
public enum WsChannelRouter {
    Open("open", 1),
    Health("health", 2);

    public final String name;
    public final int service;

    WsChannelRouter(String name, int service) {
        this.name = name;
        this.service = service;
    }
}
