package jaldalix.optional.cloudgame;

/**
 * Description:PING.PONG开始，完成监听器
 */
public interface ReactListener {
    /**
     * ping发出
     */
    void onPingSent();

    /**
     * pong收到
     */
    void onPongReceived();
}
