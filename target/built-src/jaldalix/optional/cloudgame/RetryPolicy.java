package jaldalix.optional.cloudgame;

import okhttp3.Response;

/**
 * Description:重试策略
 */
public interface RetryPolicy {
    /**
     * Sentinel delay of -1, the same value RetryTimesPolicy returns once its retries run out.
     */
    long INVALID_DELAY = -1L;

    /**
     * 获取下次重试时机
     *
     * @param response 响应
     * @return 下次重试时机
     */
    long getRetryDelay(Response response);

    /**
     * 获取下次重试时间
     *
     * @return 下次重试时间
     */
    long getRetryTime();

    /**
     * 重置重试次数
     */
    void reset();
}
