/*
 * Handles the coupon picker's outcomes for one order. A pick builds a cloud_pay command on the
 * Open route with the common params, the order id and amount, and any coupon id. Only a send that
 * returns -1 is reported at once, as FAIL.
 */
package com.bytedance.cloudplay.gamesdk.impl.extension

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.impl.model.Coupon
import com.bytedance.cloudplay.gamesdk.impl.scene.PaySceneImpl
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter

import jaldalix.optional.cloudgame.CouponListener

/**
 * Sends the order to the player's client once the player has picked a coupon (or there was none);
 * the cloud's ack to it gives the order's result (PaySceneImpl.onMessageReceiveAck), and the pay
 * result comes back later as cloud_pay_notify. Closing the coupon picker cancels the order.
 */
class SendPayOrderCouponListener(private val scene: PaySceneImpl, private val order: PayOrder) : CouponListener {

    override fun onPay(payOrder: PayOrder?, coupon: Coupon?) {
        val cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_PAY)
            .putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().sdkConfig))
            .putExtra("order_id", order.orderId)
            .putExtra("order_amount", order.orderAmount)
        // coupon_id is added only when a coupon was picked; with none, the command carries no
        // coupon_id.
        coupon?.let { cmd.putExtra("coupon_id", it.couponId) }
        // -1 means the send failed. Any other value leaves the result to the cloud's ack.
        if (WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd) == -1) {
            scene.callOnSendPayOrderResult(Result.FAIL, order)
        }
    }

    override fun onClose(payOrder: PayOrder?) {
        scene.callOnSendPayOrderResult(Result.CANCEL, order)
    }

    companion object {
        const val CMD_CLOUD_PAY = "cloud_pay"
    }
}
