/*
 * Gson target holding only the package id; a reply without package_id leaves it null.
 */
package com.bytedance.cloudplay.gamesdk.impl.config;

import com.google.gson.annotations.SerializedName;

/**
 * The game package as the open platform knows it.
 */
public class PackageInfo {
    @SerializedName("package_id")
    private Long packageId;

    public Long getPackageId() {
        return packageId;
    }
}
