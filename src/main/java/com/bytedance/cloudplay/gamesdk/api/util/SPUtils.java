/*
 * Reads the SDK's own preferences through the app context held by ByteCloudGameSdk.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;

/** The SDK's own preferences on the device it runs on. */
public class SPUtils {
    private static final String SP_NAME = "cloud_game_sdk";
    private static final String KEY_MINI_APK_DID = "mini_apk_did";

    /**
     * Example: before init the context is null and the result is an empty string, the same as when
     * the key was never saved.
     */
    public static String getMiniApkDid() {
        Context context = ByteCloudGameSdk.inst().getAppContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_MINI_APK_DID, "");
    }
}
