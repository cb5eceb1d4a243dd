/*
 * Immutable holder: the value is fixed at construction and getValue returns it unchanged.
 */
package jaldalix.optional.cloudgame;

/**
 * A long held in an object, as UnsignedLongUtils.combineCrc64 takes and returns it.
 */
public class LongValue {
    private final long value;

    public LongValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
