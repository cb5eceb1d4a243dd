/*
 * Keeps one process-wide monitor built on the first getInstance, holding an application context.
 * Contexts passed on later calls are ignored. isOnline builds on isConnected and adds the internet
 * capability check where the platform offers it.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Answers, from the device's active network, whether the channel has a network to connect over:
 * connected (the active network is connected) and online (it also reaches the internet).
 */
public class WsStateMonitor {
    private static volatile WsStateMonitor instance;

    private final Context context;

    private WsStateMonitor(Context context) {
        this.context = context;
    }

    public static WsStateMonitor getInstance(Context context) {
        // Double-checked locking on the volatile field. The unlocked read skips the lock once the
        // monitor exists, and the locked recheck keeps two racing first callers from each building
        // one.
        if (instance == null) {
            synchronized (WsStateMonitor.class) {
                if (instance == null) {
                    // Holding the application context keeps the singleton from pinning an
                    // activity. The passed context is used only when it has no application
                    // context.
                    Context appContext = context.getApplicationContext();
                    instance = new WsStateMonitor(appContext == null ? context : appContext);
                }
            }
        }
        return instance;
    }

    public boolean isConnected() {
        return NetworkUtils.getActiveNetwork(context) != null;
    }

    /** Connected, and (from API 23, where the system tells) the network has internet capability. */
    public boolean isOnline() {
        if (!isConnected()) {
            return false;
        }
        // Below API 23 a connected network counts as online, with no capability check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        // An active network with no capabilities answers false.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
