// Stand-in for the host game framework's common API: the channel the game package was built for.
package com.bytedance.ttgame.tob.common.host.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface GBCommonApi extends IService {
    String getPackageChannel();
}
