// Stand-in for the host's device utility: whether the device runs MIUI, told by its maker.
package com.ss.android.common.util;

import android.os.Build;

public class ToolUtils {
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
