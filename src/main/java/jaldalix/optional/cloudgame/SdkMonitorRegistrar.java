package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class SdkMonitorRegistrar {

    /**
     * Construction alone has the effect: the wrapped monitor goes to ConnectionMonitor's shared
     * instance.
     */
    public SdkMonitorRegistrar(SdkMonitor heartBeatMonitor) {
        heartBeatMonitor = (SdkMonitor)ZeusTransformUtils.wrapperContextForParams(heartBeatMonitor, SdkMonitor.class, "jaldalix.plugin.cloudgame");
        ConnectionMonitor.getInstance().setHeartBeatMonitor(heartBeatMonitor);
    }
}
