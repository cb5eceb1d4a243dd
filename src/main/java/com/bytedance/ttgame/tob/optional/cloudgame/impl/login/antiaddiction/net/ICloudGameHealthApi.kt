/*
 * Declares a form-encoded POST to health/update_time (a relative path, so it resolves against the
 * client's base URL) whose parsed reply arrives as LiveData wrapped in ApiResponse.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.CloudGameHealthResponse

interface ICloudGameHealthApi {
    @FormUrlEncoded
    @POST("health/update_time")
    fun updateTime(@FieldMap params: Map<String, String>): LiveData<ApiResponse<CloudGameHealthResponse>>
}
