/*
 * Reads or creates an install id stored in the cloud_game_sdk SharedPreferences, opened through
 * the application context that ByteCloudGameSdk holds.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;

import java.util.UUID;

/**
 * Ids of this device for the open-platform link.
 */
public class DeviceUtils {
    private static final String SP_NAME = "cloud_game_sdk";
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * An id of this installation of the game, made on its first use and kept in the SDK's
     * preferences from then on.
     */
    public static synchronized String getInstallId() {
        // Depends on the app context that ByteCloudGameSdk.inst() returns at the time of the call.
        SharedPreferences sp = ByteCloudGameSdk.inst().getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String installId = sp.getString(KEY_INSTALL_ID, null);
        // synchronized keeps two first callers in this process from making two ids. apply writes
        // to disk in the background, but the in-memory preferences already hold the id for the
        // next read.
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_INSTALL_ID, installId).apply();
        }
        return installId;
    }
}
