/*
 * Receives the results of pay orders over the websocket channel and hands them to one registered
 * scene listener. An order goes out through an environment extension as a cloud_pay command. Its
 * ack comes back to onMessageReceiveAck, which reports success or failure through
 * callOnSendPayOrderResult. For the 5030..5034 codes, handlerPayAddiction first shows a tips
 * dialog, and the result is delivered only when its button is pressed. Separate cloud_pay_notify
 * commands carry the client-side payment outcome into callOnClientPayResult, which also files
 * anti-addiction recharge reports for users not marked adult. The dialog field is the state shared
 * across calls, so only one tips dialog shows at a time.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.app.Dialog

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.extension.SendPayOrderCouponListener
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState

import jaldalix.optional.cloudgame.MonitorHelper
import jaldalix.optional.cloudgame.DialogInfo
import jaldalix.optional.cloudgame.DialogUtil

import org.json.JSONObject

class PaySceneImpl : PayScene, WsChannelListener {

    /**
     * The single receiver of both callbacks; while it is null, results are logged and dropped.
     */
    private var mResultListener: PayScene.SceneListener? = null

    val TAG = PayScene.SCENE_NAME
    private val INST_PAY_NOTIFY = "cloud_pay_notify"
    private val INST_LOCAL_PAY_NOTIFY = "local_pay_notify"

    init {
        // Registration happens at construction, so each instance receives channel commands and
        // acks from the moment it is created.
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    // Dispatches to the environment-specific sendPayOrder extension
    override fun sendPayOrder(order: PayOrder) {
        ReflectUtil.callExtensionFunctionInEnv(this, "sendPayOrder", order)
    }

    var dialog: Dialog? = null
    fun setSceneListener(listener: PayScene.SceneListener?) {
        mResultListener = listener
    }

    /**
     * A null passes through the cast and clears the listener. Any other listener type fails the
     * cast.
     */
    override fun setSceneListener(listener: Scene.Listener?) {
        setSceneListener(listener as PayScene.SceneListener?)
    }

    override fun getSceneName(): String {
        return PayScene.SCENE_NAME
    }

    fun callOnSendPayOrderResult(result: Result, order: PayOrder) {
        LogUtils.i(TAG, "callOnSendPayOrderResult: $result, orderId: ${order.orderId}")
        if (mResultListener != null) {
            val orderId = order.orderId
            // The callback is reported to monitoring before the listener runs, so the report is
            // filed even if the listener throws.
            MonitorHelper.reportCallBackApi(
                sceneName,
                "onSendPayOrderResult",
                MapUtil.of("result", result, "orderId", orderId)
            )
            mResultListener!!.onSendPayOrderResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnSendPayOrderResult: Scene Listener is null")
        }
    }

    fun callOnClientPayResult(result: Result, orderId: String, payTime: Long?, payChannel: String?, amount: Long?) {
        LogUtils.i(TAG, "callOnClientPayResult: $result, orderId=$orderId")
        if (mResultListener != null) {
            MonitorHelper.reportCallBackApi(
                sceneName,
                "onClientPayResult",
                MapUtil.of("result", result, "orderId", orderId)
            )
            mResultListener!!.onClientPayResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnClientPayResult: Scene Listener is null")
        }

        // The block below runs whether or not a listener is set.
        LogUtils.e(TAG, "result id:${RealNameVerifyScene.adult}")
        // Only outcomes for users not marked adult are reported. Success is reported as "success",
        // the PAY_CANCEL code as "abandon", and any other failure is not reported.
        if (!RealNameVerifyScene.adult) {
            if (result.isSuccess) {
                MonitorHelper.AntiAddictionReporter.reportAntiAddictionRechargeResult(
                    System.currentTimeMillis().toString(),
                    "success",
                    ""
                )
            } else if (result.code == Result.PAY_CANCEL.code) {
                MonitorHelper.AntiAddictionReporter.reportAntiAddictionRechargeResult(
                    System.currentTimeMillis().toString(),
                    "abandon",
                    ""
                )
            }
        }
    }

    override fun listenEvents(): List<String> {
        // Only the Open event is subscribed. Pay messages arrive through wantReceiveInst rather
        // than events.
        return listOf(WsChannelRouter.Open.name)
    }

    override fun wantReceiveInst(inst: String): Boolean {
        // cloud_pay_notify commands, and the acks of the orders sent as cloud_pay.
        return INST_PAY_NOTIFY == inst || SendPayOrderCouponListener.CMD_CLOUD_PAY == inst
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        if (INST_PAY_NOTIFY == cmd.inst) {
            // pay_result is read as a double and truncated to an int; a missing value becomes -1.
            val payResult = cmd.getExtraDouble("pay_result", -1.0).toInt()
            val orderId = cmd.getExtraString("order_id")
            // Generic codes are mapped to their pay-specific codes. For example, a pay_result
            // equal to Result.CANCEL.code yields PAY_CANCEL's code, which callOnClientPayResult
            // then reports as "abandon" for a non-adult user.
            val result = if (payResult == 0) {
                Result.SUCCESS
            } else {
                val code = if (payResult == Result.FAIL.code) {
                    Result.PAY_FAIL.code
                } else if (payResult == Result.CANCEL.code) {
                    Result.PAY_CANCEL.code
                } else {
                    payResult
                }
                Result.create(code, cmd.getExtraString("message"))
            }
            // A notify carries no pay time, channel or amount, so those are passed as null.
            callOnClientPayResult(result, orderId, null, null, null)
        }
    }

    /**
     * State changes are only logged; no pay state depends on the connection.
     */
    override fun onWsChannelStateChange(state: ConnectionState, code: Int, old: ConnectionState) {
        LogUtils.d(TAG, "call onWsChannelStateChange:$state, $old")
    }

    fun handlerPayAddiction(code: Int, message: String, order: PayOrder) {
        LogUtils.d(TAG, "call handlerPayAddiction:$code, $message")
        var obj: JSONObject? = null
        try {
            // While a tips dialog is up, a second interception returns here, and no result is
            // delivered for that order.
            if (dialog != null && dialog!!.isShowing) {
                LogUtils.d(TAG,"is showing")
                return;
            }
            // The message must be a JSON object with title, content and code. Anything else throws
            // and lands in the catch below.
            obj = JSONObject(message)
            val title = obj.optString("title")
            val content = obj.optString("content")
            // This code comes from inside the message and drives the report code, while the outer
            // code is what the listener receives.
            val infoCode = obj.optInt("code")
            val tipsInfo = object : DialogInfo.TipsDialogInfo() {
                override fun onTipsBtnClick() {
                    // The field is copied into a local for the null and showing checks, because
                    // the field itself may change.
                    val dialog = dialog
                    if (dialog != null && dialog.isShowing) {
                        dialog.dismiss()
                        this@PaySceneImpl.dialog = null
                    }

                    // The result is delivered only after the user presses the button, and it
                    // carries the original interception code and the raw JSON message.
                    val result = Result.create(code, message)
                    callOnSendPayOrderResult(result, order)
                }
            }
            tipsInfo.titleRes = title
            tipsInfo.contentRes = content
            LogUtils.d(TAG, "call show pay Dialog:" + tipsInfo.titleRes + ", " + tipsInfo.contentRes)

            // The dialog is attached to the current activity, and the field keeps it so that
            // repeat interceptions can be blocked and the button can dismiss it.
            dialog = DialogUtil.showRemindTipsDialog(AppLifecycle.getCurrentAt(), tipsInfo)

            MonitorHelper.AntiAddictionReporter.reportAntiAddictionRechargeRestrictWarning(
                System.currentTimeMillis().toString(),
                order.orderAmount,
                getReportCode(infoCode),
                content)
            // Each interception is reported as both a restriction warning and an "intercept"
            // recharge result, with the tips content as the reason.
            MonitorHelper.AntiAddictionReporter.reportAntiAddictionRechargeResult(
                System.currentTimeMillis().toString(),
                "intercept",
                content
            )
        } catch (ex: Exception) {
            // On failure the listener gets the result at once, with a fixed message instead of the
            // tips.
            val result = Result.create(code, "obj is error")
            callOnSendPayOrderResult(result, order)
            LogUtils.d(TAG, "call handlerPayAddiction:" + ex.message)
        }


    }

    /**
     * Maps the interception codes 5030..5034 to the report codes 0..4; any other code gives -1.
     */
    private fun getReportCode(code: Int): Int {
        return if (code == 5030) {
            0
        } else if (code == 5031) {
            1
        } else if (code == 5032) {
            2
        } else if (code == 5033) {
            3
        } else if (code == 5034) {
            4
        } else
            -1

    }

    /**
     * The cloud's answer to an order: success, the minors' recharge block (5030..5034, with its
     * tips as the message), or the failure code.
     */
    override fun onMessageReceiveAck(ack: Ack?) {
        val req = ack?.req
        // Only acks whose request was a cloud_pay order are handled.
        if (req == null || SendPayOrderCouponListener.CMD_CLOUD_PAY != req.inst) {
            return
        }
        // The order is rebuilt from the request's extras. The amount is truncated from a double,
        // and a missing amount becomes 0.
        val order = PayOrder(req.getExtraString("order_id"), req.getExtraDouble("order_amount", 0.0).toLong())
        // A missing code becomes -1 and falls to the generic failure branch.
        val code = ack.getExtraDouble("code", -1.0).toInt()
        when (code) {
            0 -> callOnSendPayOrderResult(Result.SUCCESS, order)
            in 5030..5034 -> handlerPayAddiction(code, ack.getExtraString("message"), order)
            else -> callOnSendPayOrderResult(Result.create(code, ack.getExtraString("message")), order)
        }
    }

    override fun replyAckBySelf(cmd: WsChannelCmd): Boolean {
        // Returning false leaves replying to acks to the channel layer.
        return false
    }
}
