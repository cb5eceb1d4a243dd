/*
 * Callback interface through which each received message is delivered as a MessageInfo object.
 */
package com.cloudplay.messagesdk;

import com.cloudplay.messagesdk.entity.MessageInfo;

/**
 * Listener for incoming messages.
 */
public interface MessageListener {

    void onMessage(MessageInfo messageInfo);

}
