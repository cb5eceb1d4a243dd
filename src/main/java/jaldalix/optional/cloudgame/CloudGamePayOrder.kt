package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGamePayInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGamePayCallback

/**
 * 内部支付数据类
 */
class CloudGamePayOrder(
    val orderId: String,
    val outOrderId: String,
    val scheme: String,
    val payInfo: CloudGamePayInfo,
    val callback: CloudGamePayCallback,
    val payPathMethod: String
)
