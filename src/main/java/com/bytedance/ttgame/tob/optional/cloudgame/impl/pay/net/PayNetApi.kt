/*
 * Declares the cloud-gaming direct order creation call: the field map is posted form-encoded and
 * the parsed order reply is delivered as LiveData wrapped in ApiResponse.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.pay.net

import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import jaldalix.android.arch.lifecycle.LiveData
import jaldalix.optional.cloudgame.CloudGameDirectPayResponse

interface PayNetApi {

    @FormUrlEncoded
    @POST("/osdk/payment/cloudgaming/direct_create_order")
    fun createOrder(@FieldMap params: Map<String, String>): LiveData<ApiResponse<CloudGameDirectPayResponse>>
}
