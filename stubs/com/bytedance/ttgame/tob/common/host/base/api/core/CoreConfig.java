// Stand-in for the game config the host game framework reads at its init (ICoreDataService.getConfig).
package com.bytedance.ttgame.tob.common.host.base.api.core;

public class CoreConfig {
    public String appId;
    public String screenOrientation;

    public CoreConfig(String appId, String screenOrientation) {
        this.appId = appId;
        this.screenOrientation = screenOrientation;
    }
}
