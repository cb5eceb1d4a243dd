/*
 * A Retrofit-style interface with one GET call: the caller's map becomes the query string, and the
 * response comes back as an ApiResponse inside a LiveData.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net

import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.DeviceInfoResponse

interface DeviceInfoNetApi {

    /**
     * The cross-platform device ids of the player's device, asked of cloudDomain with the session's
     * ids as query parameters.
     */
    @GET("/osdk/commercialize/cloudgaming/device_info")
    fun getDeviceInfo(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): LiveData<ApiResponse<DeviceInfoResponse>>
}
