package jaldalix.optional.cloudgame;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries messages and shared-memory data streams to and from a remote side over a binder. Writers
 * are streams this side created; readers are streams the remote side sent, and each reader removes
 * itself through onClosed.
 */
public class StreamMessenger implements DataStreamReader.CloseListener {
    private StreamListener listener;
    private ConcurrentHashMap<String, DataStreamWriter> writers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, DataStreamReader> readers = new ConcurrentHashMap<>();

    private IRemoteMessenger remoteMessenger;

    public StreamMessenger() {
    }

    public void attachBinder(IBinder binder) {
        remoteMessenger = IRemoteMessenger.Stub.asInterface(binder);
        // Binder death only releases streams; listeners and remoteMessenger stay set, so later
        // sends still reach the dead proxy and fail with RemoteException.
        new BinderDeathMonitor(binder, () -> {
            CloudGameLog.e("msg binder died.");
            onBinderDied();
        });
    }

    public IBinder getBinder() {
        return stub.asBinder();
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    // Receives the calls made by the remote side.
    private IRemoteMessenger stub = new IRemoteMessenger.Stub() {
        @Override
        public void sendMessage(String fromClient, String toClient, String message) {
            dispatchMessage(fromClient, toClient, message);
        }

        @Override
        public void sendFile(String streamId, int capacity, ParcelFileDescriptor descriptor, IFlowControl flowControl) {
            addDataStream(streamId, capacity, descriptor, flowControl);
        }

        @Override
        public void sendStatus(String msg, String data) {
            if (eventListener != null) {
                eventListener.onResult(msg, data);
            }
        }
    };
    private MessengerEventListener eventListener;

    private void dispatchMessage(String fromClient, String toClient, String message) {
        if (listener != null) {
            listener.onMessage(fromClient, toClient, message);
        }
    }

    public void destroy() {
        releaseStreams();
        listener = null;
        remoteMessenger = null;
    }

    private void releaseStreams() {
        // closeStream removes from writers during this loop; ConcurrentHashMap's weakly consistent
        // iterator allows that without ConcurrentModificationException. Every writer is closed as
        // an error.
        for (String streamId : writers.keySet()) {
            closeStream(streamId, true);
        }
        for (DataStreamReader reader : readers.values()) {
            reader.close();
        }
        // Cleared here in case a reader's close does not call back onClosed.
        readers.clear();
    }

    public String createDataStream(int capacity) {
        DataStreamWriter stream = new DataStreamWriter(capacity);
        String streamId = stream.getMemoryName();
        ParcelFileDescriptor descriptor = stream.getDescriptor();
        IFlowControl flowControl = stream.getFlowControl();
        // Registered before the remote call, so the stream id works locally even when the remote
        // side is absent or the send throws.
        writers.put(streamId, stream);
        CloudGameLog.w("createDataStream:streamId=" + streamId + ", capacity=" + capacity);
        if (remoteMessenger != null) {
            try {
                remoteMessenger.sendFile(streamId, capacity, descriptor, flowControl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return streamId;
    }

    public int writeToStream(String streamId, byte[] buffer, int offset, int size) {
        DataStreamWriter writeStream = writers.get(streamId);
        if (writeStream != null) {
            return writeStream.write(buffer, offset, size);
        } else {
            // -1 means the id is unknown or its stream was already closed.
            return -1;
        }
    }

    public void closeStream(String streamId, boolean streamError) {
        DataStreamWriter writeStream = writers.remove(streamId);
        if (writeStream != null) {
            writeStream.close(streamError);
        }
    }

    public void setReaderListener(String streamId, StreamReadListener listener) {
        DataStreamReader msgStream = readers.get(streamId);
        if (msgStream != null) {
            msgStream.setListener(listener);
        }
    }

    private void addDataStream(String streamId, int capacity, ParcelFileDescriptor descriptor, IFlowControl flowControl) {
        CloudGameLog.w("onDataStreamAdd, streamId:" + streamId + ", capacity:" + capacity);
        DataStreamReader msgStream = new DataStreamReader(streamId, capacity, descriptor, flowControl);
        msgStream.setCloseListener(this);
        // Registered before onStreamAdded so the listener can call setReaderListener with this id,
        // and that reader listener is set before start().
        readers.put(streamId, msgStream);
        if (listener != null) {
            listener.onStreamAdded(streamId);
        }
        msgStream.start();
    }

    public int sendMessage(MessengerEndpoints.Endpoint from, MessengerEndpoints.Endpoint to, String msg) {
        // Compares Endpoint references, so from and to being the same endpoint is rejected with
        // code 3.
        if (remoteMessenger != null && from != to) {
            try {
                remoteMessenger.sendMessage(from.name, to.name, msg);
                // 0 on success; every failure returns -1 and reports code 3 to the listener.
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(3, e.getMessage());
                }
                return -1;
            }
        }
        if (listener != null) {
            listener.onFailed(3, remoteMessenger == null ? "messenger null" : "can't send message to self.");
        }

        return -1;
    }

    @Override
    public void onClosed(String streamId) {
        readers.remove(streamId);
    }

    public void sendCommand(String cmd, String data) {
        try {
            // With no messenger the command is dropped without any callback.
            if (remoteMessenger != null) remoteMessenger.sendStatus(cmd, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(3, "messenger null");
            }
        }
    }

    private void onBinderDied() {
        releaseStreams();
    }

    public void setEventListener(MessengerEventListener listener) {
        eventListener = listener;
    }

    public interface StreamListener {
        void onStreamAdded(String streamId);

        void onMessage(String from, String to, String message);

        void onFailed(int code, String msg);
    }
}
