/*
 * Computes a running checksum over bytes read from a wrapped stream. mark marks the stream and
 * then calls onMark on the checksum. reset rewinds the stream and then calls reset on the
 * checksum. Both overrides act only when PatchProxy.proxy returns null.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.InputStream;
import java.util.zip.CheckedInputStream;

public class TosCheckedInputStream extends CheckedInputStream {
    public static ChangeQuickRedirect changeQuickRedirect;
    private MarkableChecksum checksum;

    public TosCheckedInputStream(InputStream in, MarkableChecksum cksum) {
        super(in, (MarkableChecksum) ZeusTransformUtils.wrapperContextForParams(cksum, MarkableChecksum.class, "jaldalix.plugin.cloudgame"));
        // Reads back the checksum stored by the superclass, so mark and reset act on the same
        // object that accumulates the read bytes.
        this.checksum = (MarkableChecksum) getChecksum();
    }

    @Override
    public synchronized void mark(int readlimit) {
        if (PatchProxy.proxy(new Object[]{new Integer(readlimit)}, this, changeQuickRedirect, false, "2f4aefca879c71fa7c14d55adaea41d8") == null) {
            super.mark(readlimit);
            this.checksum.onMark();
        }
    }

    @Override
    public synchronized void reset() {
        try {
            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "d46777cd01434ab204840a76cdc5733a") == null) {
                super.reset();
                if (this.checksum != null) {
                    TosLogger.getLogger().debug("tos: call TosCheckedInputStream reset");
                    this.checksum.reset();
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable, checked ones included, propagates unchanged even though reset
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
