/*
 * Implemented by the caller of WsChannelFactory.create, which passes it to the new WsChannel to
 * report through.
 */
package jaldalix.optional.cloudgame;

/**
 * What a WsChannel reports: each change of its connection and each message that comes in.
 */
public interface WsChannelListener {
    void onConnectionStateChange(ConnectEvent connectEvent);

    void onMessageReceiver(WsChannelMsg wsChannelMsg);
}
