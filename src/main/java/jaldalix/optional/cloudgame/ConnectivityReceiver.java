/*
 * Listens for connectivity-change broadcasts and tells a WsChannelManager that the network
 * changed. onReceive drops null arguments, a missing manager and any other action. On its first
 * event it also returns when the network state still equals the one captured at construction.
 * Otherwise it submits a task that refreshes the shared isConnected flag from WsStateMonitor and,
 * only when that flag is true, passes a MSG_NETWORK_CHANGED message carrying the net type to the
 * manager.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.common.utility.Logger;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.receiver.PluginBroadcastReceiver;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import android.os.Message;

public class ConnectivityReceiver extends PluginBroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Cleared by the first connectivity broadcast, so the baseline comparison applies to that
     * event only; later broadcasts are forwarded whatever the state.
     */
    private boolean firstEvent = true;
    private NetworkUtils.NetState lastNetState;
    WsChannelManager channelManager;
    /**
     * Static, so every receiver instance reads and writes one flag; only updateConnected changes
     * it.
     */
    static boolean isConnected;

    /**
     * Leaves channelManager null, so an instance built this way returns from onReceive before
     * doing any work.
     */
    @Deprecated
    public ConnectivityReceiver() {
    }

    public ConnectivityReceiver(Context context, WsChannelManager channelManager) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        // The baseline is read once here and never updated; only the first broadcast compares
        // against it.
        lastNetState = NetworkUtils.getNetState(context);
        this.channelManager = channelManager;
    }

    @Override
    public void onReceive(Context contextProxy, final Intent intent) {
        if (PatchProxy.proxy(new Object[]{contextProxy, intent}, this,
                changeQuickRedirect, false,
                "46afdd3bd564611ddd8c156ecc3cbb13") != null) {
            return;
        }
        contextProxy = (Context) ZeusTransformUtils.wrapperContextForParams(contextProxy,
                Context.class, "jaldalix.plugin.cloudgame");
        if (contextProxy == null || intent == null) {
            return;
        }
        if (this.channelManager == null) {
            return;
        }
        if (TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // 网络没发生变化，就不主动去重连
        if (this.firstEvent) {
            this.firstEvent = false;
            // For example, if the receiver is built on a network and the first broadcast finds the
            // same state, that event is ignored.
            if (NetworkUtils.getNetState(contextProxy) == this.lastNetState) {
                return;
            }
        }
        // Wrapped and made final so the Runnable below can capture it.
        final Context context = (Context) ZeusTransformUtils.wrapperContextForParams(contextProxy,
                Context.class, "jaldalix.plugin.cloudgame");
        ThreadPlus.submitRunnable(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect,
                        false,
                        "729a0a6eb83df2d7bb9d04fbbe052aa2") != null) {
                    return;
                }
                // Must run before the check below, which reads the static flag this refreshes.
                updateConnected(context);
                if (!isConnected) {
                    return;
                }
                try {
                    if (Logger.debug()) {
                        Logger.d("WsChannelReceiver", "ConnectivityReceiver");
                    }
                    int netType = NetworkUtils.getNetType(context);
                    Message message = Message.obtain();
                    message.what = WsChannelManager.MSG_NETWORK_CHANGED;
                    // what names the event, and arg1 carries the net type from NetworkUtils.
                    message.arg1 = netType;
                    channelManager.handleMsg(message);

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Any Throwable from WsStateMonitor leaves isConnected at its previous value; the comparison
     * below works the same as assigning unconditionally.
     */
    final void updateConnected(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false,
                "5c2b9752efbff1252ccb366f41c25d80") != null) {
            return;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        try {
            boolean connected = WsStateMonitor.getInstance(context).isConnected();
            if (connected != isConnected) {
                isConnected = connected;
            }
        } catch (Throwable e) {
        }
    }
}
