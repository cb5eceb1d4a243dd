// Stand-in for the host game framework's common API: the package channel is a value a test sets.
package com.bytedance.ttgame.tob.framework.host;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;

public class HostCommonApi implements GBCommonApi {
    public volatile String packageChannel = "";

    @Override
    public String getPackageChannel() {
        return packageChannel;
    }
}
