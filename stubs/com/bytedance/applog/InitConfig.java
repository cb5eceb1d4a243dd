// Stand-in for the AppLog SDK's init config.
package com.bytedance.applog;

public class InitConfig {
    private final String appId;

    public InitConfig(String appId) {
        this.appId = appId;
    }

    public String getAid() {
        return appId;
    }
}
