// Stand-in for the plug-in runtime's receiver base: a plain BroadcastReceiver.
package com.volcengine.zeus.receiver;

import android.content.BroadcastReceiver;

public abstract class PluginBroadcastReceiver extends BroadcastReceiver {
}
