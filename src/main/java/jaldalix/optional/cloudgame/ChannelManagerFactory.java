/*
 * Builds and caches one process-wide ChannelManager. getInstance creates it lazily through
 * createInstance, using double-checked locking. createInstance starts a dedicated callback thread
 * and creates one ClientConfig that both a MessageDispatcher and the manager receive. It also
 * supplies inline WsConnection and WsAppMapObserver implementations, then links the dispatcher
 * back to the finished manager. Both factory methods first hand their arguments to
 * PatchProxy.proxy, and a non-null result is returned instead of running the method body.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.HandlerThread;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Collections;
import java.util.Map;

public class ChannelManagerFactory {

    /**
     * Volatile, so a thread that reads it as non-null outside the lock also sees a fully built
     * manager.
     */
    private static volatile ChannelManager instance;

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Private, so the class is only reachable through its static getInstance.
     */
    private ChannelManagerFactory() {
    }

    public static ChannelManager getInstance(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                "c696e77cef7dd311a7e936c7b0db0ea8");
        if (result != null) {
            return (ChannelManager) result.result;
        }
        // Only the first call that finds no instance passes its wrapped context on to
        // createInstance. Contexts given on later calls are wrapped but not used further.
        context = (Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (instance == null) {
            // The lock is on ChannelManager.class, not on this factory class. The second null
            // check stops a thread that waited on the lock from building a second manager.
            synchronized (ChannelManager.class) {
                if (instance == null) {
                    instance = createInstance(context);
                }
            }
        }
        return instance;
    }

    private static ChannelManager createInstance(Context context) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true,
                "26c7a1901182709f33dabb5b245cc263");
        if (result != null) {
            return (ChannelManager) result.result;
        }
        context = (Context)ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // wsClient 在独立的一个线程回调
        HandlerThread wsCallbackThread = new HandlerThread("wschannel");
        // The thread must be started before getLooper() below, because HandlerThread.getLooper()
        // returns null for a thread that is not alive.
        wsCallbackThread.start();

        // One ClientConfig instance is handed to both the dispatcher and the manager, so both see
        // the same settings object.
        ClientConfig clientConfig = new ClientConfig();
        MessageDispatcher messageDispatcher = new MessageDispatcher(context, clientConfig);

        // In this inline connection, connect has an empty body and isConnected returns true.
        // addListener only wraps the listener it is given and stores no reference to it.
        WsConnection wsConnection = new WsConnection() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void connect() {

            }

            @Override
            public boolean isConnected() {
                return true;
            }

            @Override
            public void addListener(Listener listener) {
                if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false,
                        "cd11ee8899f5d8d0dd303a60fe9c4d75") != null) {
                    return;
                }
                listener = (WsConnection.Listener)ZeusTransformUtils.wrapperContextForParams(listener, WsConnection.Listener.class, "jaldalix.plugin.cloudgame");
            }
        };

        ChannelManager channelManager = new ChannelManager(context, wsCallbackThread.getLooper(),
                new WsAppMapObserver() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public Map<Integer, ChannelHolder> getWsAppMap() {
                        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                                "402e085459a12a69f6eb03243b05314e");
                        if (result != null) {
                            return (Map) result.result;
                        }
                        // Collections.emptyMap() is immutable, so any attempt to put into the
                        // returned map throws UnsupportedOperationException.
                        return Collections.emptyMap();
                    }

                    @Override
                    public void onWsAppMapChanged(Map<Integer, ChannelHolder> map) {
                        if (PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false,
                                "ad51ffe728f8dec9716740ea55e65769") != null) {
                            return;
                        }
                        // The wrapped map is assigned back to the parameter only, and no field is
                        // updated.
                        map = (Map)ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.cloudgame");
                    }
                }, clientConfig, messageDispatcher, wsConnection);

        // The dispatcher had to exist before the manager constructor could take it, so the
        // back-link can only be set here, once the manager exists.
        messageDispatcher.setChannelManager(channelManager);

        return channelManager;
    }
}
