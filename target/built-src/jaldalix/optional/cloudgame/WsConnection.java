package jaldalix.optional.cloudgame;

/**
 * Listeners get the new connected state through onConnectionChanged.
 */
public interface WsConnection {

    void connect();

    boolean isConnected();

    void addListener(Listener listener);

    interface Listener {
        void onConnectionChanged(boolean connected);
    }
}
