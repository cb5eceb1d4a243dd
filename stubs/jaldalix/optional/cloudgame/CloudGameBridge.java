// Stand-in for the plug-in host's event bridge: the host takes the plug-in's events; here they
// are kept in memory, in the order sent.
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CloudGameBridge {
    public static final List<Bundle> sent = new CopyOnWriteArrayList<>();

    public static void sendEvent(Context context, String event, Bundle bundle) {
        Bundle record = bundle == null ? new Bundle() : new Bundle(bundle);
        record.putString("event", event);
        sent.add(record);
    }
}
