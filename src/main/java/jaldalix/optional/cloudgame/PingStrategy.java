/*
 * Bundles the tuning values for adaptive ping sleeping: the interval bounds, the failure and
 * stability thresholds, two step sizes and a request timeout. It also carries mutable run state,
 * namely pingInterval, currentPingInterval and previousState, which callers read and overwrite
 * through setters. The seven-argument constructor starts both intervals at the minimum.
 * DefaultPingStrategy supplies fixed defaults. copy() on either class returns a fresh
 * DefaultPingStrategy via defaultStrategy(), so none of the receiver's run state reaches the copy.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class PingStrategy implements Copyable {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 最小ping休眠间隔
     */
    private long minPingInterval;
    /**
     * 最大ping休眠间隔
     */
    private long maxPingInterval;
    /**
     * ping不通允许的最大阈值
     */
    private int maxPingFailCount;
    /**
     * 网络测试达到稳定的次数
     */
    private int netStableTestCount;
    /**
     * ping不通时，每次休眠增加的时间
     */
    private long pingStep;
    /**
     * ping通时，下次休眠减少的时间
     */
    private long successStep;
    /**
     * 默认ping请求超时时间
     */
    private long pingTimeOut;
    /**
     * 前端ping间隔
     */
    private long pingInterval;

    /**
     * Null until setPreviousState is called, because no constructor assigns it.
     */
    private NetworkUtils.NetState previousState;

    /**
     * The working interval; it starts equal to minPingInterval and changes only through
     * setCurrentPingInterval.
     */
    private long currentPingInterval;

    /**
     * Leaves every numeric field at 0 and previousState null.
     */
    public PingStrategy() {

    }

    public PingStrategy(long minPingInterval,
                 long maxPingInterval,
                 int maxPingFailCount,
                 int netStableTestCount,
                 long pingStep,
                 long successStep,
                 long pingTimeOut) {

        this.minPingInterval = minPingInterval;
        this.maxPingInterval = maxPingInterval;
        this.maxPingFailCount = maxPingFailCount;
        this.netStableTestCount = netStableTestCount;
        this.pingStep = pingStep;
        this.successStep = successStep;
        this.pingTimeOut = pingTimeOut;

        // Both intervals start at the lower bound. For DefaultPingStrategy that is 210 * 1000 =
        // 210000.
        this.pingInterval = minPingInterval;
        this.currentPingInterval = minPingInterval;
    }

    public long getMinPingInterval() {
        return minPingInterval;
    }

    public long getMaxPingInterval() {
        return maxPingInterval;
    }

    public int getMaxPingFailCount() {
        return maxPingFailCount;
    }

    public int getNetStableTestCount() {
        return netStableTestCount;
    }

    public long getPingStep() {
        return pingStep;
    }

    public long getSuccessStep() {
        return successStep;
    }

    public long getPingTimeOut() {
        return pingTimeOut;
    }

    public long getPingInterval() {
        return pingInterval;
    }

    /**
     * Only pingInterval, currentPingInterval and previousState have setters. The seven tuning
     * values cannot change after construction.
     */
    public void setPingInterval(long pingInterval) {
        this.pingInterval = pingInterval;
    }

    public NetworkUtils.NetState getPreviousState() {
        return previousState;
    }

    public void setPreviousState(NetworkUtils.NetState previousState) {
        this.previousState = previousState;
    }

    public long getCurrentPingInterval() {
        return currentPingInterval;
    }

    public void setCurrentPingInterval(long currentPingInterval) {
        this.currentPingInterval = currentPingInterval;
    }

    public PingStrategy defaultStrategy() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "ac6d94df2a3b29d9b335937881c5051c");
        if (result != null) {
            return (PingStrategy) result.result;
        }
        return new DefaultPingStrategy();
    }

    @Override
    public Copyable copy() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "ac6d94df2a3b29d9b335937881c5051c");
        if (result != null) {
            return (Copyable) result.result;
        }
        // Delegates to defaultStrategy(), so unless a patch answers, the result is a new
        // DefaultPingStrategy rather than a copy of this object's fields.
        return defaultStrategy();
    }

    public static class DefaultPingStrategy extends PingStrategy {
        /**
         * 最小ping休眠间隔
         */
        private static final long DEFAULT_MIN_PING_INTERVAL = 210 * 1000;

        /**
         * 最大ping休眠间隔
         */
        private static final long DEFAULT_MAX_PING_INTERVAL = 600 * 1000;

        /**
         * ping不通允许的最大阈值
         */
        private static final int DEFAULT_MAX_PING_FAIL_COUNT = 2;

        /**
         * 网络测试达到稳定的次数
         */
        private static final int DEFAULT_NET_STABLE_TEST_COUNT = 3;
        /**
         * ping不通时，每次休眠增加的时间
         */
        private static final long DEFAULT_PING_STEP = 60 * 1000;

        /**
         * ping通时，下次休眠减少的时间
         */
        private static final long DEFAULT_SUCCESS_STEP = 20 * 1000;
        /**
         * 默认ping请求超时时间
         */
        private static final long DEFAULT_PING_TIMEOUT = 5 * 1000;

        public static ChangeQuickRedirect changeQuickRedirect;

        /**
         * The defaults are bounds of 210000 and 600000, a fail threshold of 2, a stable count of
         * 3, steps of 60000 and 20000, and a timeout of 5000. The superclass constructor then sets
         * both pingInterval and currentPingInterval to 210000.
         */
        public DefaultPingStrategy() {
            super(DEFAULT_MIN_PING_INTERVAL, DEFAULT_MAX_PING_INTERVAL,
                    DEFAULT_MAX_PING_FAIL_COUNT, DEFAULT_NET_STABLE_TEST_COUNT,
                    DEFAULT_PING_STEP, DEFAULT_SUCCESS_STEP, DEFAULT_PING_TIMEOUT);

        }

        @Override
        public Copyable copy() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "ba0c89b2bad7118f54f485513e07dac2");
            if (result != null) {
                return (Copyable) result.result;
            }
            // super.defaultStrategy() builds yet another DefaultPingStrategy, so this override
            // also returns a fresh default.
            return super.defaultStrategy();
        }

    }
}
