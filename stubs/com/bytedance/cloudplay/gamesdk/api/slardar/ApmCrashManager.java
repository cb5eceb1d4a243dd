// Stand-in for the maker's crash reporting (APM): nothing is collected or sent here.
package com.bytedance.cloudplay.gamesdk.api.slardar;

import android.content.Context;

public class ApmCrashManager {
    public static void init(Context context) {
    }
}
