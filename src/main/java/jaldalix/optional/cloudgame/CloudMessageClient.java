/*
 * Connects a caller to a cloud messaging connector and turns its callbacks into listener events.
 * The caller builds the client, sets a listener and calls connect. Each outgoing message is
 * wrapped in a MessageInfo envelope that carries this client's userId and goes to the CLIENT or
 * SYSTEM endpoint. Incoming JSON is parsed into an envelope, text is acknowledged at once, and the
 * envelope is posted to mHandler, where handleEnvelope delivers it. Disconnects and send failures
 * call connect again until destroy sets destroyed. The data-stream methods pass straight through
 * to the connector.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Wraps a CloudGameClient. Text, stream-added and system messages reach the listener on the main thread
 * through mHandler. onReady and onFailed run on whatever thread the connector calls back on.
 * Sends that fail are queued and replayed after a reconnect.
 */
public class CloudMessageClient {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * These what codes route handler messages. MSG_ENVELOPE carries a parsed MessageInfo,
     * MSG_STREAM_ADDED a stream id String and MSG_SYSTEM a CommandMessage, and handleMessage casts
     * obj back to the matching type.
     */
    private static final int MSG_ENVELOPE = 1;
    private static final int MSG_STREAM_ADDED = 2;
    private static final int MSG_SYSTEM = 3;
    private MessageListener listener;
    private final Context mContext;
    private Handler mHandler;
    private CloudGameClient connector;
    /**
     * onConnect sets connected to true, and it is set to false only when the connector fails with
     * ERROR_SERVICE_NOT_FOUND.
     */
    private boolean connected;
    private final ConnectListener connectionCallback;
    private String userId;
    private final String appKey;
    private boolean destroyed;
    // Messages that failed to send; resent after a reconnect.
    private LinkedList<TextMessage> pendingMessages = new LinkedList();
    /**
     * hasConnected separates the first onConnect, which calls onReady, from later ones, which
     * replay pendingMessages instead. It is never reset, so onReady fires at most once per
     * instance.
     */
    private boolean hasConnected;

    public CloudMessageClient(Context context, CloudGameClient connector, String userId, String appKey) {
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        CloudGameClient wrappedConnector = (CloudGameClient) ZeusTransformUtils.wrapperContextForParams(connector, CloudGameClient.class, "jaldalix.plugin.cloudgame");
        this.mHandler = new Handler(Looper.getMainLooper()) {
            public static ChangeQuickRedirect changeQuickRedirect;

            // The listener is read when a message is handled, not when it is posted, so a listener
            // set after posting still receives it. With no listener, stream and system messages
            // are dropped here.
            public void handleMessage(Message message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, "16780e1c01ad450b751949fa1b8a3666") != null) {
                    return;
                }
                // handleEnvelope checks the listener itself, so this branch calls it without a
                // null check.
                if (message.what == MSG_ENVELOPE) {
                    CloudMessageClient.this.handleEnvelope((MessageInfo) ZeusTransformUtils.preCheckCast(message.obj, MessageInfo.class, "jaldalix.plugin.cloudgame"));
                } else if (message.what != MSG_STREAM_ADDED) {
                    if (message.what == MSG_SYSTEM && CloudMessageClient.this.listener != null) {
                        CloudMessageClient.this.listener.onSystemMessage((CommandMessage) ZeusTransformUtils.preCheckCast(message.obj, CommandMessage.class, "jaldalix.plugin.cloudgame"));
                    }
                } else if (CloudMessageClient.this.listener != null) {
                    CloudMessageClient.this.listener.onStreamAdded((String) ZeusTransformUtils.preCheckCast(message.obj, String.class, "jaldalix.plugin.cloudgame"));
                }
            }
        };
        this.connectionCallback = new ConnectListener() {

            public static ChangeQuickRedirect changeQuickRedirect;

            public void onConnect() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7a623bba07e8cb823acb072321f38c00") != null) {
                    return;
                }
                CloudMessageClient.this.connected = true;
                // On a reconnect, onReady is not called again. For example, if two sends failed
                // while offline, pendingSize is 2, both are taken out and resent, and any that
                // fail again go back into pendingMessages.
                if (CloudMessageClient.this.hasConnected) {
                    ByteLogger.w("reconnect succcess, pendingSize=" + CloudMessageClient.this.pendingMessages.size());
                    // The queue is copied and cleared before resending because sendText and
                    // sendSystem append to pendingMessages on failure. Iterating the live
                    // LinkedList while they add would throw ConcurrentModificationException, and a
                    // resend that fails now lands in the emptied queue for the next reconnect.
                    List queued = new ArrayList(CloudMessageClient.this.pendingMessages);
                    CloudMessageClient.this.pendingMessages.clear();
                    for (Object next : queued) {
                        TextMessage message = (TextMessage) ZeusTransformUtils.preCheckCast(next, TextMessage.class, "jaldalix.plugin.cloudgame");
                        // Queued commands must go back through sendSystem to reach the SYSTEM
                        // endpoint. Every other TextMessage goes through sendText to the CLIENT
                        // endpoint.
                        if (ZeusTransformUtils.instanceOf(message, CommandMessage.class)) {
                            CloudMessageClient.this.sendSystem((CommandMessage) ZeusTransformUtils.preCheckCast(message, CommandMessage.class, "jaldalix.plugin.cloudgame"));
                        } else {
                            CloudMessageClient.this.sendText(message);
                        }
                    }
                    return;
                }
                // If no listener is set yet, onReady is lost for good, because hasConnected is
                // already true. Call setListener before connect.
                CloudMessageClient.this.hasConnected = true;
                if (CloudMessageClient.this.listener != null) {
                    CloudMessageClient.this.listener.onReady();
                }
            }

            public void onFailed(int code, String reason) {
                if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), reason}, this, changeQuickRedirect, false, "2a44007a2499863719859e32d6750e6e") != null) {
                    return;
                }
                // There are three outcomes. ERROR_SERVICE_NOT_FOUND clears connected and is
                // reported as ERROR_NOT_IN_CLOUD. ERROR_SEND_FAILED starts a reconnect without
                // telling the listener. Any other code is passed to the listener unchanged.
                if (code == MessageTypes.ERROR_SERVICE_NOT_FOUND) {
                    CloudMessageClient.this.connected = false;
                    if (CloudMessageClient.this.listener != null) {
                        CloudMessageClient.this.listener.onFailed(MessageTypes.ERROR_NOT_IN_CLOUD, "Not in cloud Runtime.");
                        return;
                    }
                    return;
                } else if (code != MessageTypes.ERROR_SEND_FAILED) {
                    if (CloudMessageClient.this.listener != null) {
                        CloudMessageClient.this.listener.onFailed(code, reason);
                    }
                } else {
                    CloudMessageClient.this.reconnectIfNeeded();
                    return;
                }
            }

            public void onDisconnected() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "c2b7adf8f91a30b017ebeb8e6926c02b") != null) {
                    return;
                }
                // Each disconnect tries a reconnect unless destroy has run.
                CloudMessageClient.this.reconnectIfNeeded();
            }

            public void onMessage(String json) {
                if (PatchProxy.proxy(new Object[]{json}, this, changeQuickRedirect, false, "3a00bf2b700f15a4f46d608a5496c99d") != null) {
                    return;
                }
                MessageInfo envelope = null;
                try {
                    // Parse as MessageInfo<TextMessage>.
                    envelope = (MessageInfo) ZeusTransformUtils.preCheckCast(JsonUtils.fromJson(json, new ParameterizedType() {
                        public static ChangeQuickRedirect changeQuickRedirect;

                        public Type[] getActualTypeArguments() {
                            return new Type[]{TextMessage.class};
                        }

                        public Type getRawType() {
                            return MessageInfo.class;
                        }

                        public Type getOwnerType() {
                            return null;
                        }
                    }), MessageInfo.class, "jaldalix.plugin.cloudgame");
                    // JsonUtils answers null, not an exception, for a string that does not parse.
                    if (envelope == null) {
                        throw new IllegalArgumentException(json);
                    }
                } catch (Exception e) {
                    // On a parse failure the raw json is put into the error text and envelope
                    // stays null, so nothing is acknowledged or posted.
                    e.printStackTrace();
                    if (CloudMessageClient.this.listener != null) {
                        CloudMessageClient.this.listener.onFailed(MessageTypes.ERROR_MESSAGE_FORMAT, "formating string:" + json);
                    }
                }
                if (envelope != null) {
                    // The ack request is sent at once on the connector's callback thread, before
                    // the envelope is posted. It does not wait for the listener to handle the
                    // message.
                    if (envelope.getType() == MessageInfo.TYPE_TEXT) {
                        CloudMessageClient.this.sendAck((TextMessage) ZeusTransformUtils.preCheckCast(envelope.getMessage(), TextMessage.class, "jaldalix.plugin.cloudgame"));
                    }
                    // Every parsed envelope is posted, whatever its type, and handleEnvelope
                    // decides which ones reach the listener.
                    Message msg = Message.obtain();
                    msg.what = MSG_ENVELOPE;
                    msg.obj = envelope;
                    CloudMessageClient.this.mHandler.sendMessage(msg);
                }
            }

            public void onStreamAdded(String streamId) {
                if (PatchProxy.proxy(new Object[]{streamId}, this, changeQuickRedirect, false, "2481ac311926c09a5a91127469e88d18") != null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = MSG_STREAM_ADDED;
                msg.obj = streamId;
                CloudMessageClient.this.mHandler.sendMessage(msg);
            }

            public void onSystemMessage(CommandMessage systemMessage) {
                if (PatchProxy.proxy(new Object[]{systemMessage}, this, changeQuickRedirect, false, "74c7582585e1db385726e8488a9f7956") != null) {
                    return;
                }
                Message msg = Message.obtain();
                msg.what = MSG_SYSTEM;
                msg.obj = systemMessage;
                CloudMessageClient.this.mHandler.sendMessage(msg);
            }
        };
        // Only the application context, wrapped for the plugin, is kept in mContext, so the
        // context passed in is not held after the constructor returns.
        wrappedContext = (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(wrappedContext.getApplicationContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame");
        this.mContext = (Context) ZeusTransformUtils.wrapperContext(wrappedContext, "jaldalix.plugin.cloudgame");

        this.connector = wrappedConnector;
        this.userId = userId;
        // The connect listener is attached here, but nothing connects until connect() is called.
        this.connector.setConnectListener(this.connectionCallback);
        this.appKey = appKey;
    }

    private void handleEnvelope(MessageInfo<? extends TextMessage> envelope) {
        if (PatchProxy.proxy(new Object[]{envelope}, this, changeQuickRedirect, false,
                "3382dff3d67cfbe050848ebf4500d834") != null) {
            return;
        }
        // Only TYPE_TEXT and TYPE_ACK reach the listener. Envelopes of any other type are ignored.
        switch (envelope.getType()) {
            case MessageInfo.TYPE_TEXT:
                ByteLogger.w("onMessage.type:TYPE_TEXT, onMessage:" + envelope);
                if (listener != null) {
                    listener.onPayload(envelope.getUserId(),
                            (TextMessage) ZeusTransformUtils.preCheckCast(envelope.getMessage(), TextMessage.class, "jaldalix.plugin.cloudgame"));
                }
                break;
            case MessageInfo.TYPE_ACK:
                ByteLogger.w("onMessage.type:TYPE_ACK, onMessage:" + envelope);
                if (listener != null) {
                    // An incoming ack is reported as status 0, with the acknowledged message id
                    // and the user id carried in the ack envelope.
                    listener.onStatus(0, envelope.getAckId(), envelope.getUserId());
                }
                break;
        }
    }

    private void sendAck(TextMessage message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "b43067c7b5608e95def2373baf542fa2") != null) {
            return;
        }
        // The ack carries this client's userId and echoes the received mid, which handleEnvelope
        // on the receiving client reports through onStatus as the ack id.
        MessageInfo envelope = new MessageInfo<>(MessageInfo.TYPE_ACK);
        envelope.setUserId(this.userId);
        envelope.setAckId(message.mid);
        // The request result is ignored, so a failed ack is neither queued nor retried.
        this.connector.request(MessageTypes.Endpoint.CLIENT, envelope);
    }

    private void reconnectIfNeeded() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "bd2c430a60a58fd2840e34e48b9bb241") != null) {
            return;
        }
        ByteLogger.w("call reconnect: mdestory=" + this.destroyed);
        // Once destroy has run, disconnects and send failures no longer connect again.
        if (!this.destroyed) {
            connect();
        }
    }

    public void connect() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "0bfa2704e927e32ea8814643a356f124") != null) {
            return;
        }
        // This serves both the first connection and every reconnect, passing the same application
        // context, userId and appKey each time.
        this.connector.connect(this.mContext, this.userId, this.appKey);
    }

    public void setListener(MessageListener messageListener) {
        if (PatchProxy.proxy(new Object[]{messageListener}, this, changeQuickRedirect, false,
                "8beb97445fd636a41808fd0b7a6e1045") != null) {
            return;
        }
        // This replaces any previous listener. Messages already posted to mHandler go to whichever
        // listener is set when they are handled.
        this.listener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(messageListener, MessageListener.class, "jaldalix.plugin.cloudgame");
    }

    public void sendText(TextMessage message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "1febe2bed0367cee2110e591c9254743") != null) {
            return;
        }
        MessageInfo envelope = new MessageInfo<>(MessageInfo.TYPE_TEXT);
        envelope.setUserId(this.userId);
        envelope.setMessage(message);
        // A non-zero result from request counts as a failure, and the message joins
        // pendingMessages. It is resent only after a later reconnect, because a failed send here
        // does not start one.
        if (this.connector.request(MessageTypes.Endpoint.CLIENT, envelope) != 0) {
            this.pendingMessages.add(message);
        }
    }

    public void sendSystem(CommandMessage systemMessage) {
        if (PatchProxy.proxy(new Object[]{systemMessage}, this, changeQuickRedirect, false,
                "a2301c3c9059f982fc6b6264ae5ba567") != null) {
            return;
        }
        MessageInfo envelope = new MessageInfo(MessageInfo.TYPE_COMMAND);
        envelope.setUserId(this.userId);
        envelope.setMessage(systemMessage);
        // This mirrors sendText but uses the SYSTEM endpoint and a TYPE_COMMAND envelope. A failed
        // command is queued, and the replay recognises it as a CommandMessage and sends it back
        // through here.
        if (this.connector.request(MessageTypes.Endpoint.SYSTEM, envelope) != 0) {
            this.pendingMessages.add(systemMessage);
        }
    }

    public String createDataStream(int capacity) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{Integer.valueOf(capacity)}, this, changeQuickRedirect, false,
                "5bacce04df6b79ff3378a307330af1dc");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // The connector's stream id is returned as is. Stream calls bypass the envelope and the
        // pending queue.
        return this.connector.createDataStream(capacity);
    }

    public int sendBytes(String streamId, byte[] data, int offset, int length) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{streamId, data, Integer.valueOf(offset), Integer.valueOf(length)}, this, changeQuickRedirect, false,
                "3479fb6659d48bdc1e8067f93802b476");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        // The int from connector.send is returned unchanged. The caller must check it, because
        // failed byte sends are not queued for replay.
        return this.connector.send(streamId, data, offset, length);
    }

    public void closeStream(String streamId) {
        if (PatchProxy.proxy(new Object[]{streamId}, this, changeQuickRedirect, false,
                "7ad752fb6e967ecbdf0846837d472803") != null) {
            return;
        }
        this.connector.closeStream(streamId);
    }

    public void registerChannel(String streamId, ChannelCallback callback) {
        if (PatchProxy.proxy(new Object[]{streamId, callback}, this, changeQuickRedirect, false,
                "aa7d44a0ebaa5e377dba1673b064f1a3") != null) {
            return;
        }
        // The callback is wrapped for the plugin before the connector sees it.
        callback = (ChannelCallback) ZeusTransformUtils.wrapperContextForParams(callback, ChannelCallback.class, "jaldalix.plugin.cloudgame");
        this.connector.registerCallback(streamId, callback);
    }

    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "ad2fd1e9209fc6de89861d91bf30763b") != null) {
            return;
        }
        // destroyed is set before the connector is torn down, so any disconnect or send-failure
        // callback raised afterwards finds the flag set and does not reconnect.
        this.destroyed = true;
        this.connector.destroy(this.mContext);
        // Queued messages are dropped, so nothing from before destroy is replayed.
        this.pendingMessages.clear();
    }

    public boolean isConnected() {
        return this.connected;
    }
}
