/*
 * Declares the cloud-gaming login call: the given field map is form-encoded and posted, and the
 * parsed reply, which may be null, is delivered through LiveData.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.CloudGameLoginResponse

interface LoginNetApi {

    @FormUrlEncoded
    @POST("/osdk/account/cloudgaming/login")
    fun login(@FieldMap params: Map<String, String>): LiveData<ApiResponse<CloudGameLoginResponse?>>
}
