/*
 * Every byte read through either read method is added to a counter that the caller passes in, so
 * several streams sharing one AtomicLong report a single running total. Each read that returns
 * data sends a DATA_TRANSFER_RW TransferEvent to the callback, on the reading thread, with that
 * total and the fixed totalBytes.
 */
package jaldalix.optional.cloudgame;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adds the bytes read to a shared counter and reports the count against the total.
 */
public class ProgressInputStream extends FilterInputStream {
    private final DataTransferCallback callback;
    private final long totalBytes;
    private final AtomicLong consumedBytes;

    public ProgressInputStream(InputStream in, DataTransferCallback callback, long totalBytes, AtomicLong consumedBytes) {
        super(in);
        this.callback = callback;
        this.totalBytes = totalBytes;
        this.consumedBytes = consumedBytes;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) {
            report(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // read(byte[]) also lands here, since FilterInputStream forwards it to this method.
        int n = super.read(b, off, len);
        if (n > 0) {
            report(n);
        }
        return n;
    }

    private void report(int n) {
        // Two streams sharing the counter that read 4096 and then 1024 bytes report 4096, then
        // 5120.
        long consumed = consumedBytes.addAndGet(n);
        callback.onResult(new TransferEvent().type(TransferEventType.DATA_TRANSFER_RW).consumedBytes(consumed).totalBytes(totalBytes));
    }
}
