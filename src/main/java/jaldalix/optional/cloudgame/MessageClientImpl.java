/*
 * Connects an app to a message service in another component and relays text messages and binary
 * data streams between that service and one ConnectListener. connect records the app id, access
 * key and the app's package name, then binds the single matching service. When the binding comes
 * up, the connection callback registers with the service and hands it the StreamMessenger's
 * binder. It attaches the binder it gets back, after which the listener hears onConnect. Incoming
 * messages reach the StreamMessenger listener set up in the constructor and are routed by sender.
 * Outgoing text and stream calls share that StreamMessenger, and destroy tears it down, sends
 * disconnect and unbinds.
 */
package jaldalix.optional.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MessageTypes.Endpoint;

import java.util.List;

public class MessageClientImpl implements CloudGameClient {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Set in onServiceConnected and used by destroy to send disconnect; null until the first
     * connection.
     */
    private ConnectInterface remoteService;
    /**
     * appId, accessKey and mPackageName are read later by onServiceConnected, so connect stores
     * them before binding.
     */
    private String appId;
    private String accessKey;
    /**
     * Every callback path checks this for null, so events before setConnectListener or after
     * destroy are dropped.
     */
    private ConnectListener listener;


    /**
     * Sender endpoint for every outgoing request; it is not reassigned in this class, so requests
     * always go out from GAME.
     */
    private Endpoint sendTarget = Endpoint.GAME;

    /**
     * One StreamMessenger for the client's whole life, carrying both text messages and data
     * streams until destroy.
     */
    private final StreamMessenger transport;
    private String mPackageName;

    public MessageClientImpl() {
        transport = new StreamMessenger();
        transport.setListener(new StreamMessenger.StreamListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onFailed(int code, String reason) {
                if (PatchProxy.proxy(new Object[]{new Integer(code), reason}, this, changeQuickRedirect, false, "b2b6eba48119a330a2d5fd97b7c6feec") != null) {
                    return;
                }
                if (listener != null) {
                    listener.onFailed(code, reason);
                }
            }

            @Override
            public void onMessage(String from, String to, String content) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{from, to, content}, this, changeQuickRedirect, false, "fb3b742aefc374df9bb759f16f0ddd46");
                if (proxy != null) {
                    return;
                }
                if (listener != null) {
                    // Only CLIENT and SYSTEM senders reach the listener; messages from any other
                    // endpoint are dropped, and the to argument is not used.
                    Endpoint sender = Endpoint.fromName(from);
                    if (sender == Endpoint.CLIENT) {
                        listener.onMessage(content);
                    } else if (sender == Endpoint.SYSTEM) {
                        // System messages are JSON parsed into CommandMessage, and a null result
                        // is not passed on.
                        CommandMessage system = (CommandMessage) ZeusTransformUtils.preCheckCast(JsonUtils.fromJson(content, CommandMessage.class), CommandMessage.class, "jaldalix.plugin.cloudgame");
                        if (system != null) {
                            listener.onSystemMessage(system);
                        }
                    }
                }
            }

            @Override
            public void onStreamAdded(String streamId) {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{streamId}, this, changeQuickRedirect, false, "5fc29a4121846cae2bf61553e514b02b");
                if (proxy != null) {
                    return;
                }
                if (listener != null) {
                    listener.onStreamAdded(streamId);
                }
            }
        });
    }

    @Override
    public void connect(Context context, String appId, String accessKey) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, appId, accessKey}, this, changeQuickRedirect, false, "1e3759481ca5b3f3b3efea78d5f80c28");
        if (proxy != null) {
            return;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        mPackageName = wrappedContext.getPackageName();
        this.appId = appId;
        this.accessKey = accessKey;
        // Binding failure is reported once, synchronously, as ERROR_SERVICE_NOT_FOUND; success is
        // reported later from onServiceConnected, not here.
        boolean bound = bindRemoteService(wrappedContext);
        if (!bound && listener != null) {
            listener.onFailed(MessageTypes.ERROR_SERVICE_NOT_FOUND, "service not found");
        }
    }

    /**
     * Returns true only when exactly one service answers the action, the package rule below holds
     * and bindService accepts the explicit intent; any exception also gives false.
     */
    private boolean bindRemoteService(Context context) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "b646040169231e82f7ea889a20524403");
        if (proxy != null) {
            return ((Boolean) proxy.result).booleanValue();
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        try {

            PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent("com.bytedance.cloudplay.message.bytemsgsservice");
            List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(intent, 0);
            // Several matches are refused as well as none, so the choice never depends on
            // resolution order.
            if (resolveInfo.size() != 1) {
                return false;
            }
            ResolveInfo info = (ResolveInfo) ZeusTransformUtils.preCheckCast(resolveInfo.get(0), ResolveInfo.class, "jaldalix.plugin.cloudgame");
            String packageName = info.serviceInfo.packageName;
            String className = info.serviceInfo.name;
            // Only a service of this app, or of an app signed like it, gets the access key.
            if (!packageName.equals(context.getPackageName())
                    && packageManager.checkSignatures(context.getPackageName(), packageName) != PackageManager.SIGNATURE_MATCH) {
                return false;
            }
            // An explicit component makes the binding go to the service that was just checked.
            intent.setComponent(new ComponentName(packageName, className));
            return ZeusTransformUtils.bindService(context, intent, serviceConnection, Context.BIND_AUTO_CREATE, "jaldalix.plugin.cloudgame");
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public int request(Endpoint receiver, MessageInfo<? extends TextMessage> message) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{receiver, message}, this, changeQuickRedirect, false, "870f447e2bf9ba908c602e4688db2cd3");
        if (proxy != null) {
            return (Integer) proxy.result;
        }
        ByteLogger.w("send:" + message);
        return transport.sendMessage(sendTarget, receiver, JsonUtils.toJson(message));
    }

    @Override
    public void setConnectListener(ConnectListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "511bab483ebb3c7f2b2cd9111ff98e84") != null) {
            return;
        }
        this.listener = (ConnectListener) ZeusTransformUtils.wrapperContextForParams(listener, ConnectListener.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void destroy(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, "aa39b83b136fd3c026ff4eb01b3cee92") != null) {
            return;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // Order: the transport is destroyed first, disconnect is sent with the app id if a service
        // was ever connected, then the binding is dropped. Remote and unbinding exceptions are
        // only logged, so the listener is always cleared at the end.
        transport.destroy();
        if (remoteService != null) {
            try {
                remoteService.disconnect(appId);
            } catch (RemoteException e) {

                ByteLogger.w(e.getMessage());
            }
        }


        try {

            ZeusTransformUtils.unbindService(context, serviceConnection, "jaldalix.plugin.cloudgame");
        } catch (Exception e) {

            ByteLogger.w(e.getMessage());
        }
        // Clearing the listener keeps later callbacks, onServiceDisconnected included, from
        // reaching it.
        listener = null;
    }

    @Override
    public String createDataStream(int capacity) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{capacity}, this, changeQuickRedirect, false, "0afafd60fbc7ec5840b8ff6a7292a5f1");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // Delegates to the transport; the returned id is what send, closeStream and
        // registerCallback take.
        return transport.createDataStream(capacity);
    }

    @Override
    public int send(String id, byte[] payload, int offset, int length) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{id, payload, new Integer(offset), new Integer(length)}, this, changeQuickRedirect, false, "552a49ed4cd9eaf2659fb516aa0bdc18");
        if (proxy != null) {
            return (Integer) proxy.result;
        }
        // Passes the slice of payload from offset for length bytes straight to the transport with
        // no checks of its own.
        return transport.writeToStream(id, payload, offset, length);
    }

    @Override
    public void closeStream(String id) {
        if (PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, "0e8cc8d67d1029bb67e559400e443807") != null) {
            return;
        }
        transport.closeStream(id, false);
    }

    @Override
    public void registerCallback(String streamId, ChannelCallback callback) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{streamId, callback}, this, changeQuickRedirect, false, "ea555de554fc73202ac0928fb438e901");
        if (proxy != null) {
            return;
        }
        callback = (ChannelCallback) ZeusTransformUtils.wrapperContextForParams(callback, ChannelCallback.class, "jaldalix.plugin.cloudgame");
        // Hands the wrapped callback to the transport as the reader listener for streamId.
        transport.setReaderListener(streamId, callback);
    }

    /**
     * The same instance is passed to bindService and unbindService, as Android needs for the
     * unbind to match the binding.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{name, service}, this, changeQuickRedirect, false, "950bb9d8398f593755642a0d0c4a2dbb");
            if (proxy != null) {
                return;
            }
            service = (IBinder) ZeusTransformUtils.wrapperContextForParams(service, IBinder.class, "jaldalix.plugin.cloudgame");
            ByteLogger.w("onServiceConnected");

            // remoteService keeps the wrapped form for destroy, while the connect call below goes
            // through the unwrapped one.
            ConnectInterface connectService = ConnectInterface.ConnectInterfaceStub.asInterface(service);
            remoteService = (ConnectInterface) ZeusTransformUtils.wrapperContextForParams(connectService, ConnectInterface.class, "jaldalix.plugin.cloudgame");

            try {

                IBinder transportClient = transport.getBinder();
                // The service answers with the binder for message traffic; a null answer is
                // reported as ERROR_VERIFY_FAILED and ends this callback before onConnect.
                IBinder messageBinder = connectService.connect(appId, mPackageName, accessKey, transportClient);
                if (messageBinder == null) {
                    if (listener != null) {
                        listener.onFailed(MessageTypes.ERROR_VERIFY_FAILED, "Verified failed, check the accessKey");
                    }
                    return;
                }
                // Gives the transport its binder to the service before onConnect is announced.
                transport.attachBinder(messageBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                listener.onConnect();
            }
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (PatchProxy.proxy(new Object[]{name}, this, changeQuickRedirect, false, "54bba9e43811b26a1453b5a7d99458e1") != null) {
                return;
            }
            ByteLogger.w("onServiceDisconnected thread:" + Thread.currentThread());
            if (listener != null) {
                listener.onDisconnected();
            }

        }
    };
}
