// Stand-in for the host game framework's network settings: the cloud-game server domain the
// plug-in's HTTP calls go to, and the domain of its health polling (empty: the plug-in's own
// default). A test or the example points them at a server on this machine.
package com.bytedance.ttgame.tob.common.host.framework.network.settings;

public final class NetworkSettingsConfig {
    private static final NetworkSettingsConfig instance = new NetworkSettingsConfig();
    private volatile String cloudDomain = "";
    private volatile String gmsApiDomain = "";

    public static NetworkSettingsConfig getInstance() {
        return instance;
    }

    public String getCloudDomain() {
        return cloudDomain;
    }

    public void setCloudDomain(String cloudDomain) {
        this.cloudDomain = cloudDomain;
    }

    public String getGmsApiDomain() {
        return gmsApiDomain;
    }

    public void setGmsApiDomain(String gmsApiDomain) {
        this.gmsApiDomain = gmsApiDomain;
    }
}
