package jaldalix.optional.cloudgame;

/**
 * Description:PING.PONG开始，完成监听器
 */
public interface PingPongListener {
    /**
     * ping发出
     */
    void onPingSent();

    /**
     * pong收到
     */
    void onPongReceived();
}
