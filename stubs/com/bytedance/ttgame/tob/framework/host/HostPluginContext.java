// Stand-in for the host game framework's plug-in context: it keeps the init interceptors plug-ins
// register, highest priority first.
package com.bytedance.ttgame.tob.framework.host;

import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor;

import java.util.ArrayList;
import java.util.List;

public class HostPluginContext implements IPluginContext {
    private final List<InitInterceptor> interceptors = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    synchronized void reset() {
        interceptors.clear();
        priorities.clear();
    }

    @Override
    public synchronized void registerInitInterceptorWithPriority(InitInterceptor interceptor, int priority) {
        int at = 0;
        while (at < priorities.size() && priorities.get(at) >= priority) {
            at++;
        }
        interceptors.add(at, interceptor);
        priorities.add(at, priority);
    }

    public synchronized List<InitInterceptor> interceptors() {
        return new ArrayList<>(interceptors);
    }
}
