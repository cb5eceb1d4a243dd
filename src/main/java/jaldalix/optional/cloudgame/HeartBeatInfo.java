/*
 * Pairs a heartbeat state type with a ping interval. Both fields are set only in the constructor
 * and there are no setters, so a value never changes after it is created.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class HeartBeatInfo {
    public static ChangeQuickRedirect changeQuickRedirect;
    private HeartBeatStateType currentStateType;
    private long currentPingInterval;

    public HeartBeatInfo(HeartBeatStateType heartBeatType, long currentPingTime) {
        this.currentStateType = heartBeatType;
        this.currentPingInterval = currentPingTime;
    }

    public HeartBeatStateType getCurrentStateType() {
        return currentStateType;
    }


    @Override
    public String toString() {
        // If a patch hook is installed and returns a result, that result is cast to String and
        // returned in place of the built text.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ec427e958e539c6958bd9b4c65e1ab33");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // The text shows the state type through its own toString and the interval as a plain long,
        // for example "{currentStateType=X, currentPingInterval=5000}".
        StringBuilder sb = new StringBuilder();
        sb.append("HeartBeatHprof{currentStateType=");
        sb.append(currentStateType);
        sb.append(", currentPingInterval=");
        sb.append(currentPingInterval);
        sb.append("}");
        return sb.toString();
    }

    public long getCurrentPingInterval() {
        return currentPingInterval;
    }

}
