/*
 * Defines a two-call Binder contract for opening and closing a message connection to a remote
 * service, with the stub and proxy that carry it across processes. A caller turns a service
 * IBinder into a ConnectInterface with ConnectInterfaceStub.asInterface. That gives the local
 * object when the binder lives in this process and a ConnectInterfaceProxy otherwise. The proxy
 * writes the interface token and arguments into a Parcel and transacts with a numbered code. The
 * stub's onTransact reads them back in the same order and calls the concrete implementation. A
 * single process-wide default implementation, stored once, answers when a transaction is not
 * handled, and EmptyConnectInterface is a do-nothing variant.
 */
package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface ConnectInterface extends IInterface {


    /**
     * Registers the caller with the app id, package name and access key and hands over the client
     * binder; returns the binder the service answers with, which can be null.
     */
    IBinder connect(String appId, String packageName, String accessKey,
                    IBinder client) throws RemoteException;


    /**
     * Ends the connection named by id; through the proxy it is sent one-way, so the caller neither
     * waits nor sees remote failures.
     */
    void disconnect(String id) throws RemoteException;


    /**
     * Service side: an implementation extends this class, and the Binder framework delivers
     * incoming calls to onTransact, which dispatches to connect and disconnect.
     */
    public static abstract class ConnectInterfaceStub extends Binder implements ConnectInterface {
        /**
         * Every method here first calls PatchProxy.proxy with this field and, when a result comes
         * back, returns that instead of running its own body.
         */
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Interface token the proxy writes first and onTransact checks with enforceInterface; both
         * ends must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface";


        /**
         * Codes are positional: connect is the first call code and disconnect the next, and client
         * and service must agree on this numbering.
         */
        static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public ConnectInterfaceStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // callers in the same process get the object itself rather than a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns null when the wrapped binder is null, and the local implementation when
         * queryLocalInterface finds one of this type; otherwise returns a fresh proxy over the
         * binder on every call.
         */
        public static ConnectInterface asInterface(IBinder obj) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj}, null, changeQuickRedirect, true, "e3f6bf7cf78b4fe900c61eab2996ba19");
            if (proxy != null) {
                return (ConnectInterface) proxy.result;
            }
            IBinder wrappedObj = (IBinder) ZeusTransformUtils.wrapperContextForParams(obj, IBinder.class, "jaldalix.plugin.cloudgame");
            if (wrappedObj == null) {
                return null;
            }
            IInterface iInterface = wrappedObj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && ZeusTransformUtils.instanceOf(iInterface, ConnectInterface.class)) {
                return (ConnectInterface) ZeusTransformUtils.preCheckCast(iInterface, ConnectInterface.class, "jaldalix.plugin.cloudgame");
            }
            return new ConnectInterfaceProxy(wrappedObj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(code), data, reply, new Integer(flags)}, this, changeQuickRedirect, false, "4d0b66dee0b3abeace61f295452809b9");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            }
            // Each case reads arguments in exactly the order the proxy wrote them; unknown codes
            // fall through to Binder.onTransact.
            switch (code) {
                // Answers a query for which interface this binder implements with the descriptor
                // alone.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    IBinder _arg3 = data.readStrongBinder();
                    IBinder _result = this.connect(_arg0, _arg1, _arg2, _arg3);
                    // The no-exception header must come before the result so the proxy's
                    // readException finds it ahead of readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_disconnect: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    // No reply is written because the proxy sends disconnect one-way with no reply
                    // parcel.
                    this.disconnect(_arg0);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        public static class ConnectInterfaceProxy implements ConnectInterface {
            public static ChangeQuickRedirect changeQuickRedirect;
            private IBinder mRemote;

            ConnectInterfaceProxy(IBinder remote) {
                IBinder wrappedRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(remote, IBinder.class, "jaldalix.plugin.cloudgame");
                mRemote = wrappedRemote;
            }

            /**
             * Shared by all proxies; it is set at most once through setDefaultImpl and consulted
             * only when transact reports the code was not handled.
             */
            public static ConnectInterface sDefaultImpl;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public IBinder connect(String appId, String packageName, String accessKey,
                                   IBinder client) throws RemoteException {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, packageName, accessKey, client}, this, changeQuickRedirect, false, "9dfe59ccaf1794b436c2d612f7af8b1d");
                if (proxy != null) {
                    return (IBinder) proxy.result;
                }
                IBinder wrappedClient = (IBinder) ZeusTransformUtils.wrapperContextForParams(client, IBinder.class, "jaldalix.plugin.cloudgame");
                // Both parcels come from the pool and are recycled in finally, even when
                // readException rethrows a remote exception or the fallback returns early.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(packageName);
                    _data.writeString(accessKey);
                    _data.writeStrongBinder(wrappedClient);
                    boolean _status = mRemote.transact(ConnectInterfaceStub.TRANSACTION_connect, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; the default
                    // implementation, if any, then answers with the wrapped client.
                    if (!_status && ConnectInterfaceStub.getDefaultImpl() != null) {
                        return ConnectInterfaceStub.getDefaultImpl().connect(appId, packageName, accessKey, wrappedClient);
                    }
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void disconnect(String id) throws RemoteException {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, "f84ec3481e3dd4919bd910dfd5d2252e");
                if (proxy != null) {
                    return;
                }
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(id);
                    // FLAG_ONEWAY returns once the parcel is queued, so there is no reply to read
                    // and no remote exception reaches the caller.
                    boolean _status = mRemote.transact(ConnectInterfaceStub.TRANSACTION_disconnect, _data, null, FLAG_ONEWAY);
                    if (!_status && ConnectInterfaceStub.getDefaultImpl() != null) {
                        ConnectInterfaceStub.getDefaultImpl().disconnect(id);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

        }

        /**
         * First non-null implementation wins: returns true only when the slot was empty and the
         * wrapped argument is non-null, and later calls leave it unchanged and return false.
         */
        public static boolean setDefaultImpl(ConnectInterface impl) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{impl}, null, changeQuickRedirect, true, "f34eeba692ee06c31960209f570ab60d");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            }
            ConnectInterface wrappedImpl = (ConnectInterface) ZeusTransformUtils.wrapperContextForParams(impl, ConnectInterface.class, "jaldalix.plugin.cloudgame");
            if (ConnectInterfaceProxy.sDefaultImpl == null && wrappedImpl != null) {
                ConnectInterfaceProxy.sDefaultImpl = wrappedImpl;
                return true;
            }
            return false;
        }

        public static ConnectInterface getDefaultImpl() {
            return ConnectInterfaceProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Do-nothing variant: connect always returns null after wrapping its client, disconnect
     * ignores its id, and asBinder returns null.
     */
    public static class EmptyConnectInterface implements ConnectInterface {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public IBinder connect(String appId, String packageName, String accessKey, IBinder client) throws RemoteException {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{appId, packageName, accessKey, client}, this, changeQuickRedirect, false, "5ef20a235aded5d3c8dd4f150b379878");
            if (proxy != null) {
                return (IBinder) proxy.result;
            }
            client = (IBinder) ZeusTransformUtils.wrapperContextForParams(client, IBinder.class, "jaldalix.plugin.cloudgame");
            return null;
        }

        @Override
        public void disconnect(String id) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
