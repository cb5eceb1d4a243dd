/*
 * A Gson-mapped, read-only view of the login response. SerializedName maps each field to its
 * snake_case JSON key.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.bean;

import com.google.gson.annotations.SerializedName;

/** The logged-in user as the cloud-game login answers it. */
public class CloudGameLoginData {
    @SerializedName("access_token")
    protected String accessToken;
    @SerializedName("age_type")
    protected int ageType;
    @SerializedName("is_new_user")
    protected boolean isNewUser;
    /**
     * This flag has no getter and shows up only in toString.
     */
    @SerializedName("need_anti_addiction")
    protected boolean needAntiAddiction;

    public String getAccessToken() {
        return accessToken;
    }

    public int getAgeType() {
        return ageType;
    }

    public boolean isNewUser() {
        return isNewUser;
    }

    @Override
    public String toString() {
        // The access token is left out of the printed text, so logging this object does not print
        // it.
        return "CloudGameLoginData{ageType=" + ageType + ", isNewUser=" + isNewUser
                + ", needAntiAddiction=" + needAntiAddiction + "}";
    }
}
