/*
 * Lombok generates fluent accessors: consumedBytes() reads the field and consumedBytes(n) sets it.
 */
package jaldalix.optional.cloudgame;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

/**
 * Bytes moved so far out of the total; the setters chain.
 */
@Getter
@Setter
@Accessors(fluent = true)
public class TransferEvent implements CallResult {
    private TransferEventType type;
    private long consumedBytes;
    private long totalBytes;
}
