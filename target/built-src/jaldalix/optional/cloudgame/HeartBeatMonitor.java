package jaldalix.optional.cloudgame;

/**
 * Description:监控
 */
public interface HeartBeatMonitor {
    /**
     * 错误
     *
     * @param throwable 错误信息
     */
    void onError(Throwable throwable);

    /**
     * 开始
     */
    void onStart();

    /**
     * 停止
     */
    void onStop();
}
