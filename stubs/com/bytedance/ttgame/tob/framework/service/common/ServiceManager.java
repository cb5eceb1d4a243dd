// Stand-in for the host game framework's service registry. The host registers its own services as
// instances; a plug-in's services are registered by class name, as the plug-in declares them, and
// made on first request. An unregistered service is null.
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private static final Map<Class<?>, String> pluginServices = new ConcurrentHashMap<>();
    private static final List<Class<?>> pluginOrder = new ArrayList<>();

    private ServiceManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends IService> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null && pluginServices.containsKey(clazz)) {
            synchronized (ServiceManager.class) {
                service = services.get(clazz);
                if (service == null) {
                    try {
                        service = Class.forName(pluginServices.get(clazz)).getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("cannot load " + pluginServices.get(clazz), e);
                    }
                    services.put(clazz, service);
                }
            }
        }
        return (T) service;
    }

    public static <T extends IService> void registerService(Class<T> clazz, T service) {
        if (service == null) {
            services.remove(clazz);
        } else {
            services.put(clazz, service);
        }
    }

    /** A plug-in's service, made from its class name on first request. */
    public static synchronized void registerPluginService(Class<? extends IService> clazz, String implClassName) {
        services.remove(clazz);
        pluginServices.put(clazz, implClassName);
        if (!pluginOrder.contains(clazz)) {
            pluginOrder.add(clazz);
        }
    }

    public static synchronized List<Class<?>> getPluginServices() {
        return new ArrayList<>(pluginOrder);
    }

    public static synchronized void clear() {
        services.clear();
        pluginServices.clear();
        pluginOrder.clear();
    }
}
