/*
 * Carries text messages, status commands and shared-memory data streams over a binder link to
 * another process. attachBinder wraps the remote side's binder for outgoing calls and watches it
 * for death. getBinder exposes a local stub whose incoming calls are routed to the StreamListener
 * or the ResultListener. Outgoing streams are MemoryStreamWriters kept in writers by memory name.
 * Incoming streams arrive through sendFile and become MemoryStreamReaders in readers, which leave
 * the map through onClosed; binder death and destroy close every stream in both maps.
 */
package jaldalix.optional.cloudgame;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.concurrent.ConcurrentHashMap;

public class StreamMessenger implements MemoryStreamReader.CloseListener {
    private StreamListener listener;
    /**
     * Keyed by stream id. The concurrent maps let calls arriving on binder threads and local calls
     * touch them at the same time.
     */
    private ConcurrentHashMap<String, MemoryStreamWriter> writers = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, MemoryStreamReader> readers = new ConcurrentHashMap<>();

    private ByteMsgInterface remoteMessenger;

    public StreamMessenger() {
    }

    public void attachBinder(IBinder binder) {
        remoteMessenger = ByteMsgInterface.Stub.asInterface(binder);
        // When the remote process dies, every open stream is released.
        new BinderDeathWatcher(binder, () -> {
            ByteLogger.e("msg binder died.");
            onBinderDied();
        });
    }

    public IBinder getBinder() {
        // This binder is what the remote side needs so that its calls reach the stub below.
        return stub.asBinder();
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    // Receives the calls made by the remote side.
    private ByteMsgInterface stub = new ByteMsgInterface.Stub() {
        @Override
        public void sendMessage(String from, String to, String message) {
            dispatchMessage(from, to, message);
        }

        @Override
        public void sendFile(String streamId, int capacity, ParcelFileDescriptor descriptor, LockInterface flowControl) {
            addDataStream(streamId, capacity, descriptor, flowControl);
        }

        @Override
        public void sendStatus(String cmd, String content) {
            // Status calls go to the ResultListener, not the StreamListener, and are dropped when
            // none is set.
            if (eventListener != null) {
                eventListener.onResult(cmd, content);
            }
        }
    };
    private ResultListener eventListener;

    private void dispatchMessage(String from, String to, String message) {
        if (listener != null) {
            listener.onMessage(from, to, message);
        }
    }

    /**
     * Streams are released before the references are cleared. After this, sendMessage returns -1
     * without reporting, because both the messenger and the listener are null.
     */
    public void destroy() {
        releaseStreams();
        listener = null;
        remoteMessenger = null;
    }

    private void releaseStreams() {
        // closeStream removes entries while this loop iterates; ConcurrentHashMap iterators
        // tolerate that, and the true flag closes each writer as an error.
        for (String streamId : writers.keySet()) {
            closeStream(streamId, true);
        }
        for (MemoryStreamReader reader : readers.values()) {
            reader.close();
        }
        // Drops any reader still left in the map after closing.
        readers.clear();
    }

    /**
     * The writer is registered before being announced to the remote side, which then builds its
     * reader. If no remote is attached or the call fails, the id is still returned and the writer
     * stays registered locally.
     */
    public String createDataStream(int capacity) {
        MemoryStreamWriter stream = new MemoryStreamWriter(capacity);
        String streamId = stream.getMemoryName();
        ParcelFileDescriptor descriptor = stream.getDescriptor();
        LockInterface flowControl = stream.getFlowControl();
        writers.put(streamId, stream);
        ByteLogger.w("createDataStream:streamId=" + streamId + ", capacity=" + capacity);
        if (remoteMessenger != null) {
            try {
                remoteMessenger.sendFile(streamId, capacity, descriptor, flowControl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return streamId;
    }

    /**
     * Returns the writer's result, or -1 for an unknown id, such as one already closed.
     */
    public int writeToStream(String streamId, byte[] buffer, int offset, int size) {
        MemoryStreamWriter writeStream = writers.get(streamId);
        if (writeStream != null) {
            return writeStream.write(buffer, offset, size);
        } else {
            return -1;
        }
    }

    public void closeStream(String streamId, boolean streamError) {
        // Removing first makes a second close of the same id a no-op.
        MemoryStreamWriter writeStream = writers.remove(streamId);
        if (writeStream != null) {
            writeStream.close(streamError);
        }
    }

    /**
     * Has an effect only for a stream id already received through sendFile and not yet closed.
     */
    public void setReaderListener(String streamId, ChannelCallback listener) {
        MemoryStreamReader msgStream = readers.get(streamId);
        if (msgStream != null) {
            msgStream.setListener(listener);
        }
    }

    private void addDataStream(String streamId, int capacity, ParcelFileDescriptor descriptor, LockInterface flowControl) {
        ByteLogger.w("onDataStreamAdd, streamId:" + streamId + ", capacity:" + capacity);
        MemoryStreamReader msgStream = new MemoryStreamReader(streamId, capacity, descriptor, flowControl);
        msgStream.setCloseListener(this);
        readers.put(streamId, msgStream);
        // onStreamAdded runs before start(), which gives the listener a chance to call
        // setReaderListener before the reader begins.
        if (listener != null) {
            listener.onStreamAdded(streamId);
        }
        msgStream.start();
    }

    public int sendMessage(MessageTypes.Endpoint from, MessageTypes.Endpoint to, String msg) {
        // A message whose two endpoints are the same is refused: onFailed receives the
        // self-message text and the call returns -1. Success returns 0.
        if (remoteMessenger != null && from != to) {
            try {
                remoteMessenger.sendMessage(from.name, to.name, msg);
                return 0;
            } catch (RemoteException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(MessageTypes.ERROR_SEND_FAILED, e.getMessage());
                }
                return -1;
            }
        }
        if (listener != null) {
            listener.onFailed(MessageTypes.ERROR_SEND_FAILED, remoteMessenger == null ? "messenger null" : "can't send message to self.");
        }

        return -1;
    }

    @Override
    public void onClosed(String streamId) {
        // Called by a reader when it closes, so readers keeps only open streams.
        readers.remove(streamId);
    }

    public void sendCommand(String cmd, String data) {
        try {
            // Does nothing when no remote is attached, unlike sendMessage, which reports that case
            // as a failure.
            if (remoteMessenger != null) remoteMessenger.sendStatus(cmd, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(MessageTypes.ERROR_SEND_FAILED, "messenger null");
            }
        }
    }

    private void onBinderDied() {
        releaseStreams();
    }

    public void setEventListener(ResultListener listener) {
        eventListener = listener;
    }

    public interface StreamListener {
        void onStreamAdded(String streamId);

        void onMessage(String from, String to, String message);

        void onFailed(int code, String msg);
    }
}
