// Stand-in for the host game framework's lookup of an optional service: the runnable gets the
// service, or null when the host has none.
package com.bytedance.ttgame.tob.common.host.base.api.service;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

public final class OptionalServiceManager {
    private OptionalServiceManager() {
    }

    public static <T extends IService> void getService(ServiceTarget<T> target, ServiceRunnable<T> runnable) {
        runnable.run(ServiceManager.getService(target.get()));
    }

    public interface ServiceTarget<T> {
        Class<T> get();
    }

    public interface ServiceRunnable<T> {
        void run(T service);
    }
}
