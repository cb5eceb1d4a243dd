package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.util.UUID;

/**
 * Ids of this device for the open-platform link.
 */
public class DeviceUtils {
    private static volatile String sInstallId;

    /**
     * An id of this installation of the game, made once per process: the cloud device, and with it
     * the install, lasts one session.
     */
    public static String getInstallId() {
        if (sInstallId == null) {
            synchronized (DeviceUtils.class) {
                if (sInstallId == null) {
                    sInstallId = UUID.randomUUID().toString();
                }
            }
        }
        return sInstallId;
    }
}
