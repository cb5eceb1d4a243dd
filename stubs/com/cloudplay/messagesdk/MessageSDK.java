// Stand-in for the HMY message SDK, whose channel exists only on an HMY cloud device. This machine
// is none, so isRunningCloud answers false (the caller then tries the next provider) and sends fail.
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

import java.util.UUID;

public class MessageSDK {
    private static MessageSDK instance;

    private MessageListener messageHandler;
    private boolean debug;

    public static synchronized MessageSDK getInstance(String packageName, String appId) {
        if (instance == null) {
            instance = new MessageSDK();
        }
        return instance;
    }

    public boolean isRunningCloud() {
        return false;
    }

    public void setMessageHandler(MessageListener listener) {
        messageHandler = listener;
    }

    public MessageInfo sendMessage(String message, SendCallback callback) {
        MessageInfo info = new MessageInfo(UUID.randomUUID().toString(), message);
        if (callback != null) {
            callback.onResult(false, "not running in cloud");
        }
        return info;
    }

    /** The config the HMY device hands the game; there is none off the device. */
    public String getConfigInfo() {
        return null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void disConnect() {
        messageHandler = null;
    }
}
