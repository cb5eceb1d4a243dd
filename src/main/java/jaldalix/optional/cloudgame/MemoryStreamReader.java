/*
 * A background thread that reads packets from a file descriptor laid out the way
 * MemoryStreamWriter writes it, taking turns with the writer through a LockInterface. Each round
 * blocks in acquire() until a packet is ready. It then reads the 4-byte size at offset 0 and that
 * many bytes after it, hands them to the ChannelCallback, and calls release() so the writer may
 * fill the file again. A size equal to END_OF_STREAM, or any read failure, closes the reader,
 * which tells the CloseListener and then the callback.
 */
package jaldalix.optional.cloudgame;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

// 用来从内存中读取数据
public class MemoryStreamReader extends Thread {
    public static ChangeQuickRedirect changeQuickRedirect;

    private LockInterface flowControl;

    private ChannelCallback listener;

    private final FileInputStream input;
    private final ParcelFileDescriptor descriptor;

    private final String streamId;
    private final int maxSize;

    /**
     * Set by close(). The loop checks it only at the top of each round, so a close() while
     * acquire() is blocked takes effect after acquire() returns.
     */
    private AtomicBoolean closed = new AtomicBoolean();

    /**
     * Reused for every header. HEADER_SIZE is 4, the length of one int.
     */
    private byte[] header = new byte[MemoryStreamWriter.HEADER_SIZE];

    private CloseListener closeListener;


    public MemoryStreamReader(String streamId, int maxSize, ParcelFileDescriptor descriptor, LockInterface flowControl) {
        super("DataStream_" + streamId);
        flowControl = (LockInterface) ZeusTransformUtils.wrapperContextForParams(flowControl, LockInterface.class, "jaldalix.plugin.cloudgame");
        this.streamId = streamId;
        this.maxSize = maxSize;
        this.descriptor = descriptor;
        // The stream wraps the descriptor passed in. run() resets its channel position to 0 for
        // each packet.
        this.input = new FileInputStream(this.descriptor.getFileDescriptor());
        this.flowControl = flowControl;
    }

    public void setListener(ChannelCallback listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false,
                "677ac48caa5eab3acf1fb5b2e8bbd98d") != null) {
            return;
        }
        listener = (ChannelCallback) ZeusTransformUtils.wrapperContextForParams(listener, ChannelCallback.class, "jaldalix.plugin.cloudgame");
        // Listener reads and writes share this object's lock, so a callback never runs against a
        // listener that close() is clearing at the same moment.
        synchronized (this) {
            this.listener = listener;
        }
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "3dd8f6d5835f21ae95470e968b43bb63") != null) {
            return;
        }
        while (!closed.get()) {
            try {
                flowControl.acquire();
                // Every packet starts at offset 0. With header bytes 00 00 00 05 the size is 5,
                // and the next read takes bytes 4 to 8.
                input.getChannel().position(0);
                input.read(header, 0, MemoryStreamWriter.HEADER_SIZE);
                int size = ByteBuffer.wrap(header).getInt();
                if (size != MemoryStreamWriter.END_OF_STREAM) {
                    // Sizes outside 0..maxSize are rejected before allocating. With maxSize 1024,
                    // a size of 2000 reports ERROR_STREAM_READ and closes.
                    if (size < 0 || size > maxSize) {
                        throw new IOException("invalid packet size: " + size);
                    }
                    byte[] data = new byte[size];
                    // A read returning -1 means no bytes were left, and the packet is then not
                    // delivered.
                    if (input.read(data) != MemoryStreamWriter.END_OF_STREAM) {
                        synchronized (this) {
                            if (listener != null) {
                                listener.onBinaryMessage(streamId, data);
                            }
                        }
                    }
                } else {
                    // close
                    close();
                }
                // Also reached after END_OF_STREAM, which lets the writer, waiting for its end
                // marker to be read, go on to release its resources.
                flowControl.release();
            } catch (IOException | RemoteException e) {
                e.printStackTrace();
                synchronized (this) {
                    if (listener != null) {
                        listener.onFailed(MessageTypes.ERROR_STREAM_READ, "remote exception close:" + e.getMessage());
                    }
                }
                close();
            }
        }
    }

    public void close() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "da4d63af6e30bb0e2a7c61f0c2699f9d") != null) {
            return;
        }
        // Setting the flag first makes run() stop after its current round.
        closed.set(true);
        if (closeListener != null) {
            closeListener.onClosed(streamId);
        }
        synchronized (this) {
            if (listener != null) {
                // onClose is delivered once, before the listener is cleared. A repeat close()
                // still notifies the CloseListener but finds no listener.
                listener.onClose();
            }
            listener = null;
        }
    }

    void setCloseListener(CloseListener closeListener) {
        if (PatchProxy.proxy(new Object[]{closeListener}, this, changeQuickRedirect, false,
                "30077a6dfd6a3cd5f8992949e992ab5b") != null) {
            return;
        }
        // Called from within the package. The listener is wrapped like the others and receives
        // this reader's stream id from close().
        this.closeListener = (CloseListener) ZeusTransformUtils.wrapperContextForParams(closeListener, CloseListener.class, "jaldalix.plugin.cloudgame");
    }

    public interface CloseListener {
        void onClosed(String streamId);
    }
}
