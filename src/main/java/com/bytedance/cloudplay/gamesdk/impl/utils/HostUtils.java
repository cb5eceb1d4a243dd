/*
 * Answers one host check from the current process name, ignoring case.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.app.Application;

import java.util.Locale;

/**
 * Facts about the host app the SDK runs in.
 */
public class HostUtils {
    private static final String MOMOYU = "momoyu";

    /**
     * Whether the host is the MoMoYu app, told by the name of the process the SDK runs in (its
     * package name, or "package:process").
     */
    public static boolean isMoMoYu() {
        // Application.getProcessName needs API level 28. The null check covers a process name that
        // is not available.
        String processName = Application.getProcessName();
        // A substring test, so a sub-process name that carries the text before or after its colon
        // also matches.
        return processName != null && processName.toLowerCase(Locale.ROOT).contains(MOMOYU);
    }
}
