// Stand-in for the host framework's process utility (compliance build plug-in): the name of the
// process the code runs in, as the platform reports it.
package com.bytedance.ttgame.tob.gradle.compliance;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {
    public static String getCurProcessName(Context context) {
        return Application.getProcessName();
    }
}
