/*
 * openStream picks a source, skips offset bytes and wraps the result in LimitedInputStream, so at
 * most length bytes can be read; any IOException on the way becomes ClientException. Closing the
 * returned stream closes the source too, since FilterInputStream.close delegates.
 */
package jaldalix.optional.cloudgame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileStreamUtils {
    /**
     * Opens length bytes from offset of the given stream, else of the file, else of the file at
     * filePath.
     */
    public static InputStream openStream(InputStream source, File file, String filePath, long offset, long length) {
        try {
            InputStream in = source != null ? source : new FileInputStream(file != null ? file : new File(filePath));
            long skipped = 0;
            while (skipped < offset) {
                long n = in.skip(offset - skipped);
                // skip can return 0 before offset is reached, as at end of stream; stopping here
                // avoids spinning, and reading then starts wherever skipping ended.
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            return new LimitedInputStream(in, length);
        } catch (IOException e) {
            throw new ClientException("tos: open file failed", e);
        }
    }

    private static final class LimitedInputStream extends FilterInputStream {
        private long left;

        LimitedInputStream(InputStream in, long left) {
            super(in);
            this.left = left;
        }

        @Override
        public int read() throws IOException {
            // A length of 0 or below gives an empty stream.
            if (left <= 0) {
                return -1;
            }
            int b = super.read();
            if (b >= 0) {
                left--;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) {
                return -1;
            }
            // Example: left 30 and len 100 ask for 30 bytes; a short read of 12 then leaves 18.
            int n = super.read(b, off, (int) Math.min(len, left));
            if (n > 0) {
                left -= n;
            }
            return n;
        }
    }
}
