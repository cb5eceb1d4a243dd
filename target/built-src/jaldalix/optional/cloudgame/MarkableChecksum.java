package jaldalix.optional.cloudgame;

import java.util.zip.Checksum;

public interface MarkableChecksum extends Checksum {
    /**
     * Called right after the stream records a mark, before any further bytes are read.
     */
    void onMark();
}
