// Stand-in for the plug-in runtime's activity base. The plug-in runs in the host's own process
// here, so it is a plain platform Activity whose support fragment manager is the platform one.
package com.volcengine.zeus.activity;

import android.app.Activity;
import android.app.FragmentManager;

public class GeneratePluginAppCompatActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
