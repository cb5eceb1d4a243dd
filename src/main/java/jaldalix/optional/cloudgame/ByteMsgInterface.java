/*
 * Defines a Binder contract with three calls and the usual Stub and Proxy pair. Stub.asInterface
 * turns an IBinder into this interface. It returns the local object when the binder lives in the
 * same process, and otherwise a Proxy. Proxy writes the arguments into a Parcel after the
 * descriptor token and calls transact. Stub.onTransact checks the token, reads the arguments in
 * the same order and dispatches to the abstract methods. sendMessage waits for a reply, while
 * sendFile and sendStatus are one-way. A static default implementation can be installed once, and
 * Proxy uses it when transact returns false.
 */
package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface ByteMsgInterface extends IInterface {
    /**
     * pfd may be null. flowControl travels as a binder and is rebuilt on the receiving side by
     * LockInterface.LockInterfaceStub.asInterface.
     */
    void sendFile(String streamId, int capacity, ParcelFileDescriptor pfd, LockInterface flowControl) throws RemoteException;

    void sendMessage(String from, String to, String message) throws RemoteException;

    void sendStatus(String cmd, String content) throws RemoteException;

    /**
     * Base class for the receiving side: subclasses implement the three calls, and onTransact
     * unpacks the incoming parcels into them.
     */
    abstract class Stub extends Binder implements ByteMsgInterface {
        /**
         * Both sides must use this exact string: enforceInterface rejects a parcel whose token,
         * written by writeInterfaceToken, differs.
         */
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface";
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Proxy and onTransact must agree on these codes; changing one side alone sends a call to
         * the wrong method.
         */
        static final int TRANSACTION_sendFile = 2;
        static final int TRANSACTION_sendStatus = 3;
        static final int TRANSACTION_sendMessage = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface returns it for
            // in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object that implements the interface is returned
         * directly; any other binder gets a new Proxy.
         */
        public static ByteMsgInterface asInterface(IBinder iBinder) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{iBinder}, null, changeQuickRedirect, true, "23499de054c5e3fdb453e76097cf911b");
            if (proxy != null) {
                return (ByteMsgInterface) proxy.result;
            }
            IBinder wrappedBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder, IBinder.class, "jaldalix.plugin.cloudgame");
            if (wrappedBinder == null) {
                return null;
            }
            IInterface localInterface = wrappedBinder.queryLocalInterface(DESCRIPTOR);
            return (localInterface == null || !ZeusTransformUtils.instanceOf(localInterface, ByteMsgInterface.class)) ? new Proxy(wrappedBinder) : (ByteMsgInterface) ZeusTransformUtils.preCheckCast(localInterface, ByteMsgInterface.class, "jaldalix.plugin.cloudgame");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            try {
                PatchProxyResult proxy = PatchProxy.proxy(new Object[]{new Integer(code), data, reply, new Integer(flags)}, this, changeQuickRedirect, false, "4d2c681a049b19c53f5e646d898af3ba");
                if (proxy != null) {
                    return ((Boolean) proxy.result).booleanValue();
                }
                if (code != TRANSACTION_sendMessage) {
                    if (code == TRANSACTION_sendFile) {
                        data.enforceInterface(DESCRIPTOR);
                        // Reads the arguments in the order Proxy.sendFile writes them: string,
                        // int, presence flag, optional descriptor, then binder. A flag of 0 gives
                        // a null pfd without calling CREATOR.
                        sendFile(data.readString(), data.readInt(), data.readInt() != 0 ? (ParcelFileDescriptor) ZeusTransformUtils.preCheckCast(ParcelFileDescriptor.CREATOR.createFromParcel(data), ParcelFileDescriptor.class, "jaldalix.plugin.cloudgame") : null, LockInterface.LockInterfaceStub.asInterface(data.readStrongBinder()));
                        // No reply is written, since the caller sends this call one-way.
                        return true;
                    } else if (code != TRANSACTION_sendStatus) {
                        if (code != INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    } else {
                        data.enforceInterface(DESCRIPTOR);
                        sendStatus(data.readString(), data.readString());
                        return true;
                    }
                } else {
                    data.enforceInterface(DESCRIPTOR);
                    sendMessage(data.readString(), data.readString(), data.readString());
                    // Writes a no-exception status, so the caller's reply.readException finds one
                    // and returns normally.
                    reply.writeNoException();
                    return true;
                }
            } catch (Throwable thrown) {
                // Rethrows the original throwable unchanged, checked exceptions included, even
                // though onTransact declares none.
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Only the first non-null install succeeds. It returns false when a default is already set
         * or the argument wraps to null, so a later call cannot replace it.
         */
        public static boolean setDefaultImpl(ByteMsgInterface iByteMsgInterface) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{iByteMsgInterface}, null, changeQuickRedirect, true, "c6b9b862aa200179d94d06a8d493a5bc");
            if (proxy != null) {
                return ((Boolean) proxy.result).booleanValue();
            }
            ByteMsgInterface wrappedInterface = (ByteMsgInterface) ZeusTransformUtils.wrapperContextForParams(iByteMsgInterface, ByteMsgInterface.class, "jaldalix.plugin.cloudgame");
            if (Proxy.sDefaultImpl != null || wrappedInterface == null) {
                return false;
            }
            Proxy.sDefaultImpl = wrappedInterface;
            return true;
        }

        public static ByteMsgInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        // Rethrows any throwable, checked or not, without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

        public static class Proxy implements ByteMsgInterface {
            public static ChangeQuickRedirect changeQuickRedirect;
            /**
             * Process-wide fallback, shared by every Proxy instance and set only through
             * Stub.setDefaultImpl.
             */
            public static ByteMsgInterface sDefaultImpl;
            /**
             * Binder of the remote side; every call transacts on it.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder, IBinder.class, "jaldalix.plugin.cloudgame");
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void sendMessage(String from, String to, String message) {
                try {
                    if (PatchProxy.proxy(new Object[]{from, to, message}, this, changeQuickRedirect, false, "8ade7a2a8235118a312de38aa1903b49") != null) {
                        return;
                    }
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeString(from);
                        data.writeString(to);
                        data.writeString(message);
                        // If transact returns true, or there is no default, the reply's exception
                        // status is read, which rethrows a remote failure. The default handles the
                        // call only when transact returns false and a default exists.
                        if (this.mRemote.transact(Stub.TRANSACTION_sendMessage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            Stub.getDefaultImpl().sendMessage(from, to, message);
                        }
                    } finally {
                        // Both parcels go back to the pool even when the transaction throws.
                        reply.recycle();
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void sendFile(String streamId, int capacity, ParcelFileDescriptor pfd, LockInterface flowControl) {
                try {
                    if (PatchProxy.proxy(new Object[]{streamId, new Integer(capacity), pfd, flowControl}, this, changeQuickRedirect, false, "f80316ede13fb3d926edff7df9b7fa91") != null) {
                        return;
                    }
                    LockInterface wrappedFlowControl = (LockInterface) ZeusTransformUtils.wrapperContextForParams(flowControl, LockInterface.class, "jaldalix.plugin.cloudgame");
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeString(streamId);
                        data.writeInt(capacity);
                        if (pfd != null) {
                            data.writeInt(1);
                            pfd.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        // A null flowControl is sent as a null binder.
                        data.writeStrongBinder(wrappedFlowControl != null ? wrappedFlowControl.asBinder() : null);
                        // One-way call with no reply parcel, so no exception status is read. A
                        // failed send falls back to the default implementation when one exists.
                        if (!this.mRemote.transact(Stub.TRANSACTION_sendFile, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().sendFile(streamId, capacity, pfd, wrappedFlowControl);
                        }
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public void sendStatus(String cmd, String content) {
                try {
                    if (PatchProxy.proxy(new Object[]{cmd, content}, this, changeQuickRedirect, false, "a7d50a4d190b0d8fd86374b8bda2322f") != null) {
                        return;
                    }
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(Stub.DESCRIPTOR);
                        data.writeString(cmd);
                        data.writeString(content);
                        // Same one-way pattern as sendFile: no reply is read, and the default
                        // handles the call only when transact returns false.
                        if (!this.mRemote.transact(Stub.TRANSACTION_sendStatus, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                            Stub.getDefaultImpl().sendStatus(cmd, content);
                        }
                    } finally {
                        data.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            // Rethrows any throwable, checked or not, without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
    }

    /**
     * Implementation whose methods do nothing; asBinder returns null, so this object has no binder
     * to send.
     */
    class DefaultImpl implements ByteMsgInterface {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void sendFile(String streamId, int capacity, ParcelFileDescriptor pfd, LockInterface flowControl) {
            if (PatchProxy.proxy(new Object[]{streamId, new Integer(capacity), pfd, flowControl}, this, changeQuickRedirect, false, "d441343cf7b07f380f9c60a8d1b28299") != null) {
                return;
            }
            // The wrapped result is discarded, and nothing else happens.
            ZeusTransformUtils.wrapperContextForParams(flowControl, LockInterface.class, "jaldalix.plugin.cloudgame");
        }

        @Override
        public void sendMessage(String from, String to, String message) {
        }

        @Override
        public void sendStatus(String cmd, String content) {
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
