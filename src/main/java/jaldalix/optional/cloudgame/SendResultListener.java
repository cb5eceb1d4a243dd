package jaldalix.optional.cloudgame;

public interface SendResultListener {
    /**
     * Reports whether sending the given message succeeded.
     */
    void onSendResult(WsChannelMsg message, boolean success);
}
