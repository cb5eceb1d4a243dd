/*
 * Lazily builds one process-wide WsChannelManager and caches it. getInstance uses double-checked
 * locking on WsChannelManager.class, so only the first caller's context is used. createManager
 * starts a dedicated HandlerThread and shares one ConnectionKeeper between a ClientFactory and the
 * manager. It then hands the manager back to the factory.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class WsChannelManagerProvider {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Volatile, so the unlocked read in getInstance sees a fully built manager.
     */
    private static volatile WsChannelManager instance;

    private WsChannelManagerProvider() {
    }

    public static WsChannelManager getInstance(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null,
                changeQuickRedirect, true,
                "cfbc254f30c8baed9964b33aa95c66fd");
        if (proxy != null) {
            return (WsChannelManager) proxy.result;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        // Once the manager is set, later calls return the cached one and their context is ignored.
        if (instance == null) {
            synchronized (WsChannelManager.class) {
                if (instance == null) {
                    instance = createManager(context);
                }
            }
        }
        return instance;
    }

    private static WsChannelManager createManager(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, null,
                changeQuickRedirect, true,
                "d9619580668ba3b617efe11b555957c4");
        if (proxy != null) {
            return (WsChannelManager) proxy.result;
        }
        final Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context,
                Context.class, "jaldalix.plugin.cloudgame");
        HandlerThread handlerThread = new HandlerThread("wschannel");
        // Started before getLooper is called, since getLooper returns null for a thread that is
        // not alive.
        handlerThread.start();
        final ConnectionKeeper keeper = new ConnectionKeeper();
        final ClientFactory factory = new ClientFactory(wrappedContext, keeper);
        final WsHandlerHolder handlerHolder = new WsHandlerHolder(wrappedContext,
                new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void handleMsg(Message msg) {

            }
        }));
        WsChannelManager manager = new WsChannelManager(wrappedContext,
                handlerThread.getLooper(), new WsContextHelper(wrappedContext), keeper,
                factory, handlerHolder);
        // The factory and manager reference each other; the factory has no manager until this
        // call.
        factory.setChannelManager(manager);
        return manager;
    }
}
