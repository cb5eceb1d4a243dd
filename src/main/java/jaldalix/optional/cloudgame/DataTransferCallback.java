package jaldalix.optional.cloudgame;

/**
 * Gets the byte counts of a transfer.
 */
public interface DataTransferCallback extends ResultHost<TransferEvent> {
}
