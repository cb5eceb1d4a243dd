/*
 * Gson-mapped reply of the health-time update call: the base response fields plus an optional data
 * block naming the health action to take and the time figures behind it.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

class CloudGameHealthResponse : BaseResponse() {

    /**
     * Values of CloudGameHealthData.operation that HealthPollingHelper acts on; it ignores any
     * other value.
     */
    companion object {
        const val OPERATION_REMIND = 3
        const val OPERATION_LIMIT = 4
    }

    @SerializedName("data")
    var data: CloudGameHealthData? = null

    data class CloudGameHealthData(
        /**
         * 健康提醒操作类型
         * 3---时长提醒
         * 4---禁止游戏
         */
        @SerializedName("operation")
        val operation: Int,
        /**
         * 今日累计游戏总时长
         */
        @SerializedName("accumu_time")
        val accumuTime: Int,
        /**
         * 操作所需时长阈值：今日游戏总时长为 XX 小时，即将迎来使用时长限制
         */
        @SerializedName("max_time")
        val maxTime: Int,
        /**
         * 操作所需时长阈值：累计游戏已超XX小时
         */
        @SerializedName("try_time")
        val tryTime: Int
    )
}
