/*
 * Carries an acquire and release contract over Binder through a stub that a service extends, a
 * proxy that callers get from asInterface, a one-time default fallback and a do-nothing variant.
 * Both calls are synchronous two-way transactions that carry nothing beyond the interface token. A
 * caller therefore blocks until the service has run the method, and it sees any exception the
 * service reports. Neither stub nor proxy counts or pairs calls; matching each acquire with a
 * release is up to the callers and the implementation.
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

public interface LockInterface extends IInterface {


    /**
     * Through a proxy, blocks until the service's acquire returns, and any exception the service
     * reported is rethrown by readException.
     */
    void acquire() throws RemoteException;


    /**
     * Counterpart of acquire, sent the same synchronous way with the next transaction code.
     */
    void release() throws RemoteException;


    public static abstract class LockInterfaceStub extends Binder implements LockInterface {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Checked by enforceInterface on every call; proxy and stub must share this exact token.
         */
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface";


        /**
         * Acquire is the first call code and release the next; both sides must keep this
         * numbering.
         */
        static final int TRANSACTION_acquire = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public LockInterfaceStub() {
            // Lets queryLocalInterface return this object, so callers in the same process skip the
            // proxy.
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Null binders give null, a local implementation of this type is returned as is, and any
         * other binder gets a new proxy per call.
         */
        public static LockInterface asInterface(IBinder obj) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj}, null, changeQuickRedirect, true, "b66504674f2fc7e84afd618a4270266b");
            if (proxy != null) {
                return (LockInterface) proxy.result;
            }
            IBinder wrappedObj = (IBinder) ZeusTransformUtils.wrapperContextForParams(obj, IBinder.class, "jaldalix.plugin.cloudgame");
            if (wrappedObj == null) {
                return null;
            }
            IInterface iInterface = wrappedObj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && ZeusTransformUtils.instanceOf(iInterface, LockInterface.class)) {
                return (LockInterface) ZeusTransformUtils.preCheckCast(iInterface, LockInterface.class, "jaldalix.plugin.cloudgame");
            }
            return new LockInterfaceProxy(wrappedObj);
        }


        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(code), data, reply, new Integer(flags)}, this, changeQuickRedirect, false, "8298e67db732d29536adcc1d41e4c5cb");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            }
            // Codes are distinct, so case order has no effect; both calls reply with only the
            // no-exception header since they return nothing.
            switch (code) {
                case TRANSACTION_acquire: {
                    data.enforceInterface(DESCRIPTOR);
                    this.acquire();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    this.release();
                    reply.writeNoException();
                    return true;
                }
                // Answers an interface query with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        public static class LockInterfaceProxy implements LockInterface {
            public static ChangeQuickRedirect changeQuickRedirect;
            private IBinder mRemote;

            LockInterfaceProxy(IBinder remote) {
                mRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(remote, IBinder.class, "jaldalix.plugin.cloudgame");
            }

            /**
             * Shared fallback for all lock proxies, used only when transact reports the code was
             * not handled.
             */
            public static LockInterface sDefaultImpl;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public void acquire() throws RemoteException {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "96458790a377581e64422375edffc7c4");
                if (proxy != null) {
                    return;
                }
                // Parcels are recycled in finally whether the call returns, falls back or
                // rethrows.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(LockInterfaceStub.TRANSACTION_acquire, data, reply, 0);
                    // On an unhandled code the default implementation, if set, runs instead and
                    // readException is skipped.
                    if (!_status && LockInterfaceStub.getDefaultImpl() != null) {
                        LockInterfaceStub.getDefaultImpl().acquire();
                        return;
                    }
                    // Rethrows a remote failure so acquire does not appear to succeed.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void release() throws RemoteException {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "3a9da0e7478d5d03c4162ab71f7cd176");
                if (proxy != null) {
                    return;
                }
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(LockInterfaceStub.TRANSACTION_release, data, reply, 0);
                    if (!_status && LockInterfaceStub.getDefaultImpl() != null) {
                        LockInterfaceStub.getDefaultImpl().release();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Stores the wrapped implementation only if none is set yet and it is non-null, returning
         * true just in that case.
         */
        public static boolean setDefaultImpl(LockInterface impl) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{impl}, null, changeQuickRedirect, true, "36f2e91b5e658ae538040a5ef419e143");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            }
            LockInterface wrappedImpl = (LockInterface) ZeusTransformUtils.wrapperContextForParams(impl, LockInterface.class, "jaldalix.plugin.cloudgame");
            if (LockInterfaceProxy.sDefaultImpl == null && wrappedImpl != null) {
                LockInterfaceProxy.sDefaultImpl = wrappedImpl;
                return true;
            }
            return false;
        }

        public static LockInterface getDefaultImpl() {
            return LockInterfaceProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Do-nothing variant whose calls return at once and which has no binder of its own.
     */
    public static class EmptyLockInterface implements LockInterface {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void acquire() throws RemoteException {

        }

        @Override
        public void release() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
