/*
 * A Gson-mapped holder for the user id, app id, device id and package info, with plain getters and
 * setters and no checks.
 */
package com.bytedance.cloudplay.gamesdk.impl.config;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's ids on the open platform and the game package. AccountScene writes the ids
 * on cloud_auth_result; ArchiveScene reads them all.
 */
public class Config {
    @SerializedName("user_id")
    private String userId;
    /**
     * The ids are boxed Longs, so a missing field or an id that was never set reads as null, not
     * 0.
     */
    @SerializedName("app_id")
    private Long appId;
    @SerializedName("device_id")
    private Long deviceId;
    /**
     * Replaced as a whole object; InitConfigCallBack also stores the parsed package_info here.
     */
    @SerializedName("package_info")
    private PackageInfo packageInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
