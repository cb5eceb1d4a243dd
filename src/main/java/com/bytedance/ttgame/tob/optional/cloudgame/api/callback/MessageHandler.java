/*
 * Implemented by games and passed to registerMessageHandler and unregisterMessageHandler.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

public interface MessageHandler {
    void handleMessage(GameCustomMessage message);
}
