/*
 * Both public methods go through getActiveNetwork, so a network that exists but is not connected
 * counts the same as no network. getNetState folds every type other than wifi, ethernet included,
 * into MOBILE.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the state and type of the device's active network.
 */
public class NetworkUtils {

    /**
     * The device's network as a ping strategy remembers it (PingStrategy.previousState) and the
     * connectivity receiver compares it.
     */
    public enum NetState {
        NONE, MOBILE, WIFI
    }

    /** NONE without a connected active network, WIFI on wifi, MOBILE on any other. */
    public static NetState getNetState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NetState.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
    }

    /** The ConnectivityManager type of the connected active network, or -1 (TYPE_NONE) without one. */
    public static int getNetType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Example: connected wifi gives ConnectivityManager.TYPE_WIFI (1); a network that is still
        // connecting or absent gives -1.
        return info == null ? -1 : info.getType();
    }

    /** The active network if it is connected, else null. */
    static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager gives null instead of a NullPointerException.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
