// Stand-in for the plug-in runtime's rewrite helpers. The plug-in runs here in the host's own
// class loader and resources, so each call passes its value through or does the plain Android call.
package com.volcengine.zeus.transform;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ZeusTransformUtils {
    public static Object wrapperContextForParams(Object value, Class<?> type, String pluginPackage) {
        return value;
    }

    public static Object wrapperContext(Object context, String pluginPackage) {
        return context;
    }

    public static Object preCheckCast(Object value, Class<?> type, String pluginPackage) {
        return value;
    }

    public static boolean instanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    public static int mapRes(int id, String type, String name) {
        return id;
    }

    /** The owner is a Context or a View (a plug-in view asks for its own resources). */
    public static Resources getResources(Object owner, String pluginPackage) {
        if (owner instanceof View) {
            return ((View) owner).getResources();
        }
        return ((Context) owner).getResources();
    }

    public static View inflate(LayoutInflater inflater, int layout, ViewGroup root, String pluginPackage) {
        return inflater.inflate(layout, root);
    }

    public static View inflate(LayoutInflater inflater, int layout, ViewGroup root, boolean attach, String pluginPackage) {
        return inflater.inflate(layout, root, attach);
    }

    public static void startActivity(Object context, Intent intent, String pluginPackage) {
        ((Context) context).startActivity(intent);
    }

    public static boolean bindService(Object context, Intent intent, ServiceConnection connection, int flags, String pluginPackage) {
        return ((Context) context).bindService(intent, connection, flags);
    }

    public static void unbindService(Object context, ServiceConnection connection, String pluginPackage) {
        ((Context) context).unbindService(connection);
    }

    public static Class<?> forName(String name, String pluginPackage) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
