/*
 * Adds one mutable field to the fixed url. setPreviousState overwrites it, and it is null until
 * first set.
 */
package jaldalix.optional.cloudgame;

/**
 * A CloudGameConnection's channel, and the connection's last non-idle status before its current
 * state.
 */
public class ConnectionMeta extends ChannelMeta {
    ConnectionStatus previousState;

    public ConnectionMeta(String url) {
        super(url);
    }

    public void setPreviousState(ConnectionStatus previousState) {
        this.previousState = previousState;
    }
}
