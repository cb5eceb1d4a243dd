// Stand-in for the host game framework's plug-in context, where a plug-in registers its init
// interceptor (a higher priority runs first).
package com.bytedance.ttgame.tob.common.host.base.api.core;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IPluginContext extends IService {
    void registerInitInterceptorWithPriority(InitInterceptor interceptor, int priority);
}
