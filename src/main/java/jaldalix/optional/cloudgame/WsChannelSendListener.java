/*
 * Each result pairs the message it concerns with a success flag.
 */
package jaldalix.optional.cloudgame;

/**
 * Told whether a message given to WsChannel.sendMsg went out on the socket.
 */
public interface WsChannelSendListener {
    void onSendResult(WsChannelMsg wsChannelMsg, boolean sendSuccess);
}
