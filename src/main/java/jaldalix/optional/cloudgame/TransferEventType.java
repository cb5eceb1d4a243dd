/*
 * ProgressInputStream reports every counted read as DATA_TRANSFER_RW.
 */
package jaldalix.optional.cloudgame;

public enum TransferEventType {
    DATA_TRANSFER_RW,
    DATA_TRANSFER_FAILED
}
