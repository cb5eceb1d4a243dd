/*
 * Finds a method by name on the companion of a class loaded by name, matching it against the
 * runtime types of the receiver and arguments, so the extension class need not exist at compile
 * time. callIn does the search and the call. The two public entry points differ only in the name
 * they pass, and the InEnv one repeats its reflective environment check on every call.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls the extension bodies of impl.extension.CloudExtension by name. The bodies are Kotlin
 * extension functions in its companion object, so each one is a method of the companion whose first
 * parameter is the receiver, e.g. requestAdCloud(AdSceneImpl, Map). The first body whose name,
 * receiver type and argument types fit is called and its value returned; when none fits the call
 * is logged and answers null.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";
    private static final String EXTENSION_CLASS = "com.bytedance.cloudplay.gamesdk.impl.extension.CloudExtension";
    private static final String SDK_CLASS = "com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl";
    private static final String SUFFIX_CLOUD = "Cloud";
    private static final String SUFFIX_LOCAL = "Local";

    /**
     * Calls the body named exactly {@code name}.
     */
    public static Object callExtensionFunction(Object receiver, String name, Object... args) {
        return callIn(EXTENSION_CLASS, receiver, name, args);
    }

    /**
     * Calls the body for the environment the SDK runs in: {@code name + "Cloud"} when the SDK runs
     * on a cloud device, {@code name + "Local"} otherwise.
     */
    public static Object callExtensionFunctionInEnv(Object receiver, String name, Object... args) {
        // For example, name "requestAd" calls requestAdCloud on a cloud device and requestAdLocal
        // elsewhere.
        return callIn(EXTENSION_CLASS, receiver, name + (isRunningCloud() ? SUFFIX_CLOUD : SUFFIX_LOCAL), args);
    }

    /**
     * The SDK's own answer, ByteCloudGameSdkImpl.isRunningCloud() (the message channel is ready),
     * looked up by name like the bodies. False when it cannot be had.
     */
    private static boolean isRunningCloud() {
        try {
            Class<?> sdkClass = Class.forName(SDK_CLASS);
            // Reads the static INSTANCE field, the form a Kotlin object takes, and calls
            // isRunningCloud on it.
            Object sdk = sdkClass.getField("INSTANCE").get(null);
            // Boolean.TRUE.equals treats a null or non-Boolean return as false.
            return Boolean.TRUE.equals(sdkClass.getMethod("isRunningCloud").invoke(sdk));
        } catch (ReflectiveOperationException | LinkageError e) {
            LogUtils.w(TAG, "isRunningCloud: " + e);
            return false;
        }
    }

    static Object callIn(String holderName, Object receiver, String name, Object[] args) {
        // A caller writing callExtensionFunction(r, "f", null) passes a null array rather than an
        // array holding null; this turns it back into one null argument.
        if (args == null) {
            args = new Object[]{null};
        }
        Class<?> holder;
        try {
            holder = Class.forName(holderName);
        } catch (ClassNotFoundException e) {
            LogUtils.w(TAG, "no extension class " + holderName + " for " + name);
            return null;
        }
        // Kotlin puts companion members on the companion instance; a holder without one is searched
        // for static methods.
        Object companion = null;
        Class<?> type = holder;
        try {
            // getField finds only a public field named Companion.
            Field field = holder.getField("Companion");
            companion = field.get(null);
            // From here the search uses the companion's runtime class, whose bodies are instance
            // methods.
            type = companion.getClass();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // no companion
        }
        // getMethods lists public methods, inherited ones included, in no fixed order, so if two
        // bodies both fit, which one runs is not fixed.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || !fits(method.getParameterTypes(), receiver, args)) {
                continue;
            }
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            // A non-static method needs the companion to run on; without one it is skipped and the
            // search goes on.
            if (!isStatic && companion == null) {
                continue;
            }
            // The receiver becomes the first real parameter, so the arguments (map) are passed as
            // (receiver, map).
            Object[] params = new Object[args.length + 1];
            params[0] = receiver;
            System.arraycopy(args, 0, params, 1, args.length);
            try {
                // A static method ignores the target, so null is passed for it.
                return method.invoke(isStatic ? null : companion, params);
            } catch (IllegalAccessException e) {
                LogUtils.e(TAG, "call " + name + " failed: " + e);
                return null;
            } catch (InvocationTargetException e) {
                // A failure inside the body is the body's own and goes on to the caller as it is.
                Throwable cause = e.getCause();
                // A checked cause cannot be rethrown here undeclared, so it is wrapped once in
                // RuntimeException; unchecked causes and errors pass unchanged.
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            }
        }
        // Reached when no method fits, including whenever the receiver is null, since fits never
        // accepts a null receiver.
        LogUtils.w(TAG, "no extension function " + name + " for "
                + (receiver == null ? "null" : receiver.getClass().getName()) + " with " + args.length + " argument(s)");
        return null;
    }

    private static boolean fits(Class<?>[] types, Object receiver, Object[] args) {
        // The first parameter must accept the receiver, and there must be exactly one more
        // parameter per argument; two arguments need three parameters.
        if (types.length != args.length + 1 || receiver == null || !types[0].isInstance(receiver)) {
            return false;
        }
        for (int i = 0; i < args.length; i++) {
            Class<?> type = types[i + 1];
            // A null argument fits any reference type but no primitive, since null cannot be
            // unboxed.
            if (args[i] == null) {
                if (type.isPrimitive()) {
                    return false;
                }
            } else if (!box(type).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        } else if (type == long.class) {
            return Long.class;
        } else if (type == boolean.class) {
            return Boolean.class;
        } else if (type == double.class) {
            return Double.class;
        } else if (type == float.class) {
            return Float.class;
        } else if (type == short.class) {
            return Short.class;
        } else if (type == byte.class) {
            return Byte.class;
        } else if (type == char.class) {
            return Character.class;
        }
        // void is the only primitive left, and no parameter can have that type.
        return Void.class;
    }
}
