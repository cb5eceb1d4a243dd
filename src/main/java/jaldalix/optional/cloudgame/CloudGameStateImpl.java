/*
 * Each instance holds one fixed status. Events never change that status in place; they hand the
 * connection a new instance.
 */
package jaldalix.optional.cloudgame;

import okhttp3.Response;

/**
 * A CloudGameConnection's state of one status: IDLE at rest, ACTIVE once its socket is open. An
 * open moves the connection to ACTIVE, a failure or close back to IDLE, each through setState.
 */
class CloudGameStateImpl implements CloudGameState {
    private final CloudGameConnection connection;
    private final ConnectionStatus status;
    /**
     * Not carried over: a state made by onOpen, onFailure or onClose starts with a null appState,
     * because the constructor never sets it.
     */
    AppState appState;

    CloudGameStateImpl(CloudGameConnection connection, ConnectionStatus status) {
        this.connection = connection;
        this.status = status;
    }

    /** Nothing to start on entry. */
    @Override
    public void activate() {
    }

    @Override
    public ConnectionStatus getStatus() {
        return status;
    }

    @Override
    public void onOpen() {
        // Replaces the state even when it is already ACTIVE, so a repeated open still produces a
        // new instance.
        connection.setState(new CloudGameStateImpl(connection, ConnectionStatus.ACTIVE));
    }

    /** The upgrade's answer changes no status: the open or failure that follows does. */
    @Override
    public void onResponse(Response response) {
    }

    @Override
    public void onFailure() {
        connection.setState(new CloudGameStateImpl(connection, ConnectionStatus.IDLE));
    }

    @Override
    public void onClose() {
        connection.setState(new CloudGameStateImpl(connection, ConnectionStatus.IDLE));
    }

    @Override
    public void onStateChanged(AppState newState) {
        // Only records the app state; the connection status stays the same.
        appState = newState;
    }
}
