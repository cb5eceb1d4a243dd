package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * Patch hook: when the proxy result is non-null, it replaces the method body. copy() does not copy
 * this instance's values. It returns a fresh default config instead.
 */
public class PingConfig implements Copyable {

    public static ChangeQuickRedirect changeQuickRedirect;

    private long pingInterval;

    private long timeout;

    /**
     * 270 * 1000 = 270000, in the same unit as pingInterval.
     */
    public static final long DEFAULT_PING_INTERVAL = 270 * 1000;

    @Override
    public Copyable copy() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "07404edc8d699ae436a2a91b6f0ceb6a");
        if (result != null) {
            return (Copyable) result.result;
        }
        return defaultConfig();
    }

    public PingConfig() {

    }

    public PingConfig(long pingInterval, long timeout) {
        this.pingInterval = pingInterval;
        this.timeout = timeout;
    }

    public long getPingInterval() {
        return this.pingInterval;
    }

    void setPingInterval(long pingInterval) {
        this.pingInterval = pingInterval;
    }

    public long getTimeout() {
        return timeout;
    }

    public PingConfig defaultConfig() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "07404edc8d699ae436a2a91b6f0ceb6a");
        if (result != null) {
            return (PingConfig) result.result;
        }
        return new DefaultPingConfig();
    }

    public static class DefaultPingConfig extends PingConfig {

        private static final long NO_PING_INTERVAL = -1;

        private static final long DEFAULT_TIMEOUT = 5 * 1000;

        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public Copyable copy() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "1fda84093fa52a15cf29fa2f41f0fcc6");
            if (result != null) {
                return (Copyable) result.result;
            }
            // super.defaultConfig() yields a new DefaultPingConfig, so a copy of the default is
            // another default, never this object.
            return super.defaultConfig();
        }

        /**
         * Private, so instances come only from defaultConfig().
         */
        private DefaultPingConfig() {
            // The default carries an interval of -1 and a timeout of 5 * 1000 = 5000.
            super(NO_PING_INTERVAL, DEFAULT_TIMEOUT);
        }
    }

}
