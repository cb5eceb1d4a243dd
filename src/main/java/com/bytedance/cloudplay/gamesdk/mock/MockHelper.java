/*
 * Maps mock callback names to a target object and its reflected Method. invokeCallback replays a
 * mock case by calling that method with arguments looked up by parameter name. The map is
 * concurrent and each call builds its own argument array, so registration and invocation may come
 * from different threads.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The listener methods marked @Mock(CALLBACK), by their mock name, so a mock case can call them.
 */
public class MockHelper {
    private static final MockHelper INSTANCE = new MockHelper();

    private final Map<String, Callback> callbacks = new ConcurrentHashMap<>();

    public static MockHelper inst() {
        return INSTANCE;
    }

    /** The listener set last wins: a later registration under the same name replaces the earlier one. */
    public void registerCallback(String name, Object target, Method method) {
        // The map holds the target strongly, which keeps the listener alive for as long as it
        // stays registered.
        callbacks.put(name, new Callback(target, method));
    }

    /**
     * Calls the callback registered under the name, each parameter taken from params by its name
     * (arg0, arg1... unless the listener was compiled with -parameters); a map is turned into the
     * parameter's type. Returns false when no callback has that name.
     */
    public boolean invokeCallback(String name, Map<String, Object> params) throws ReflectiveOperationException {
        // A null name is checked first because ConcurrentHashMap.get throws on a null key.
        Callback callback = name == null ? null : callbacks.get(name);
        if (callback == null) {
            return false;
        }
        Parameter[] parameters = callback.method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // A missing value becomes null, and Method.invoke throws IllegalArgumentException when
            // that null meets a primitive parameter. An Integer from the case reaches an int
            // parameter unboxed.
            Object value = params == null ? null : params.get(parameters[i].getName());
            // A case read from JSON holds objects (a Result, a DownloadRequest) as maps of their fields.
            args[i] = value instanceof Map ? GsonUtil.fromJson(GsonUtil.toJson(value), parameters[i].getParameterizedType()) : value;
        }
        // Listeners are often anonymous classes, whose methods reflection cannot call otherwise.
        callback.method.setAccessible(true);
        // Exceptions thrown by the callback come back wrapped in InvocationTargetException, which
        // is a ReflectiveOperationException that callers must handle.
        callback.method.invoke(callback.target, args);
        return true;
    }

    /**
     * Pairs a receiver with its method, both fixed at construction.
     */
    private static class Callback {
        final Object target;
        final Method method;

        Callback(Object target, Method method) {
            this.target = target;
            this.method = method;
        }
    }
}
