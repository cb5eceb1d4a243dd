/*
 * Forwards heartbeat start, stop and error events to a single settable HeartBeatMonitor through
 * one process-wide instance. Callers get the instance from getInstance, install a monitor with
 * setHeartBeatMonitor, and then call the three event methods. Each event method drops its event
 * while no monitor is set. Every method first asks the patch proxy and returns early when the
 * result is non-null.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Description:心跳监控事件的单例分发
 */
public class ConnectionMonitor implements HeartBeatMonitor {
    public static ChangeQuickRedirect changeQuickRedirect;
    private HeartBeatMonitor heartBeatMonitor;

    /**
     * Private, so the only instance is the holder's, unless a patch result supplies another.
     */
    private ConnectionMonitor() {
    }

    public static ConnectionMonitor getInstance() {
        // A non-null patch result supplies the instance itself, in place of the holder's.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "072f3361e73a16ad7db5f339b0a530e4");
        if (proxy != null) {
            return (ConnectionMonitor) proxy.result;
        }
        return SingletonHolder.INSTANCE;
    }

    public void setHeartBeatMonitor(HeartBeatMonitor monitors) {
        if (PatchProxy.proxy(new Object[]{monitors}, this, changeQuickRedirect, false, "ff7ad77673b0b39cf4c5f4a49722dbf0") != null) {
            return;
        }
        // Only one monitor is kept, and each call replaces the previous one.
        this.heartBeatMonitor = (HeartBeatMonitor) ZeusTransformUtils.wrapperContextForParams(monitors, HeartBeatMonitor.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onStart() {
        // The event methods pass the proxy an empty array, except onError, which passes a
        // one-element array holding the throwable.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6037a2b805f3c0a1028450b152254275") != null) {
            return;
        }
        // Reading the field once means the null check and the call use the same reference even if
        // the monitor is swapped meanwhile. With no monitor set, the event is dropped.
        HeartBeatMonitor monitor = heartBeatMonitor;
        if (monitor != null) {
            monitor.onStart();
        }
    }

    @Override
    public void onStop() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "10f5ce348f255eceff4e8fde01a5c4b6") != null) {
            return;
        }
        HeartBeatMonitor monitor = heartBeatMonitor;
        if (monitor != null) {
            monitor.onStop();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (PatchProxy.proxy(new Object[]{throwable}, this, changeQuickRedirect, false, "0b494857a07488a806d4dc65433ecf02") != null) {
            return;
        }
        // The throwable is passed on unchanged, and it is dropped along with the event when no
        // monitor is set.
        HeartBeatMonitor monitor = heartBeatMonitor;
        if (monitor != null) {
            monitor.onError(throwable);
        }
    }

    /**
     * The holder defers creating INSTANCE until getInstance first touches it. Class initialisation
     * makes that creation happen once across threads.
     */
    public static final class SingletonHolder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private static final ConnectionMonitor INSTANCE = new ConnectionMonitor();

        private SingletonHolder() {
        }
    }
}
