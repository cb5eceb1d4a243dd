/*
 * Maps each transport type to a stable int and back again.
 */
package jaldalix.optional.cloudgame;

/**
 * The transport a channel runs on, kept as an int in ConnectionState. WsChannel's okhttp-framed socket
 * is the only one.
 */
public enum ChannelType {
    OK_HTTP(0);

    public final int value;

    ChannelType(int value) {
        this.value = value;
    }

    /** The type of that value, or null for a value no type has. */
    public static ChannelType fromValue(int value) {
        // A linear scan over the constants: fromValue(0) gives OK_HTTP, and any other value, such
        // as 1, gives null, which a caller must handle.
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
