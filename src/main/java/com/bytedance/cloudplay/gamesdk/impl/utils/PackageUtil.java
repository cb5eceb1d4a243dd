/*
 * Looks up a package through PackageManager and turns the not-found exception into false.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about other packages on the device.
 */
public class PackageUtil {

    /**
     * Whether the package is installed (and visible to this app).
     */
    public static boolean isExist(Context context, String packageName) {
        // A null context or a null or empty name answers false without asking PackageManager.
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 asks only for basic info. On Android 11 and later, a package outside this
            // app's declared queries is reported as not found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
