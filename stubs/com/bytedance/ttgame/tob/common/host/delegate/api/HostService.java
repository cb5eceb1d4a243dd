// Stand-in for the host game framework's host-kind service: whether the host is the B2B build.
package com.bytedance.ttgame.tob.common.host.delegate.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface HostService extends IService {
    boolean isHostToB();
}
