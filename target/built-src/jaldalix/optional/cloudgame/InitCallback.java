package jaldalix.optional.cloudgame;

/**
 * 云游戏SDK初始化状态及消息回调
 */
public interface InitCallback {
    void onMessage(String poolId, CloudMessage cloudMessage);
    void onStatus(int code, String message, String payload);
    /**
     * This means the provider found no cloud runtime, and the proxy then tries the next provider.
     */
    void onNotCloudRuntime();
    void onReady();
    void onFailed(int errCode, String errMsg);
}
