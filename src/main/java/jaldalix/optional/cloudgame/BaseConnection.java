/*
 * Abstract base for connections over a ChannelMeta subtype. CloudWebSocketLauncher drives a
 * subclass by calling onResponse, onOpen, onFailure and onClose on the net handler's thread.
 */
package jaldalix.optional.cloudgame;

import android.os.Handler;

import okhttp3.Response;

/**
 * A connection over its channel's meta: attach launches it, and its socket's events and the app's
 * state come back through the methods below.
 */
public abstract class BaseConnection<T extends ChannelMeta> {
    /**
     * Protected and not final, so subclasses can read it and may replace it.
     */
    protected T meta;

    public BaseConnection(T meta) {
        this.meta = meta;
    }

    public abstract void attach(ReactListener listener, Handler netHandler);

    public abstract void onOpen();

    public abstract void onFailure();

    public abstract void onClose();

    /** The upgrade's response, refused or not. */
    public abstract void onResponse(Response response);

    public abstract void updateAppState(AppState appState);
}
