/*
 * Receives account-related commands from the WebSocket channel, turns their result codes into
 * Result values and hands them to the registered account listeners. The instance registers itself
 * with WsChannelManager when it is built, and channel commands enter through onMessageReceiveCmd
 * or through the resp of an ack, then go through handleChannelCmd. Token results go to the scene
 * listener and ticket results go to the ticket listener. Initialisation, token requests, state
 * changes, acks and DouYin auth callbacks are passed by method name to
 * ReflectUtil.callExtensionFunctionInEnv with the same arguments.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.douyinapi.DouYinAuthResultCallBack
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

class AccountSceneImpl :
    AccountScene, DouYinAuthResultCallBack, WsChannelListener {

    /**
     * The tag is the scene name, so log lines use the same string that getSceneName returns.
     */
    internal val TAG = AccountScene.SCENE_NAME

    /**
     * setSceneListener only sets this field to a listener wrapped in AccountListenerWrapper, never
     * to the raw listener.
     */
    var mSceneListener: AccountScene.SceneListener? = null

    var mTicketListener: AccountScene.TicketListener? = null

    internal val CMD_CHECK_TOKEN = "check_token"

    internal val CMD_CLOUD_AUTH = "cloud_auth"

    private val CMD_CLOUD_AUTH_RESULT = "cloud_auth_result"

    private val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"

    private val KEY_TICKET = "ticket"
    /**
     * Registration runs during construction, so channel callbacks can reach this object before the
     * extension "init" call has finished.
     */
    init {
        WsChannelManager.inst().registerWsChannelListener(this)
        ReflectUtil.callExtensionFunctionInEnv(this, "init")
    }

    /**
     * 请求授权操作
     */
    override fun requestAuthToken() {
        ReflectUtil.callExtensionFunctionInEnv(this, "requestAuthToken")
    }

    override fun setSceneListener(listener: Scene.Listener?) {
        // A TicketListener is checked first, so a listener that implements both interfaces is
        // stored only as the ticket listener. A null or other listener matches neither branch and
        // leaves both fields unchanged.
        if (listener is AccountScene.TicketListener) {
            mTicketListener = listener
        } else if (listener is AccountScene.SceneListener) {
            mSceneListener = AccountListenerWrapper(listener)
        }
    }

    override fun listenEvents(): List<String> {
        return listOf(WsChannelRouter.Open.name)
    }

    /**
     * Only these four inst values reach onMessageReceiveCmd. handleChannelCmd acts only on
     * cloud_auth_result and cloud_info_transmit, and it just logs the other two.
     */
    override fun wantReceiveInst(inst: String): Boolean {
        return listOf(
            CMD_CHECK_TOKEN,
            CMD_CLOUD_INFO_TRANSMIT,
            CMD_CLOUD_AUTH,
            CMD_CLOUD_AUTH_RESULT
        ).contains(inst)
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleChannelCmd(cmd)
    }

    /**
     * The ack goes to the extension handler first. Any response command it carries then takes the
     * same path as a pushed command.
     */
    override fun onMessageReceiveAck(ack: Ack) {
        handleChannelAck(ack)
        ack.resp?.let {
            handleChannelCmd(it)
        }
    }


    override fun onWsChannelStateChange(state: ConnectionState, code: Int, old: ConnectionState) {
        LogUtils.d(TAG, "call onWsChannelStateChange:$state, $old")
        ReflectUtil.callExtensionFunctionInEnv(this, "onWsChannelStateChange", state, code, old)
    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

    override fun getSceneName(): String {
        return AccountScene.SCENE_NAME
    }

    private fun handleChannelAck(msg: Ack) {
        ReflectUtil.callExtensionFunctionInEnv(this, "handleChannelAck", msg)
    }

    /**
     * The listener and the monitor report are used only when a scene listener is set. A null token
     * becomes "" and a null extra becomes an empty map. The extension function runs whether or not
     * a listener is set.
     */
    fun callBackCheckTokenResult(result: Result, token: String?, extra: Map<String, *>?) {
        LogUtils.i(TAG, "call onCheckTokenResult: $result, token: $token")
        if (mSceneListener != null) {
            MonitorHelper.reportCallBackApi(sceneName, "onCheckTokenResult",
                MapUtil.of("result", result, "token", token))
            mSceneListener?.onCheckTokenResult(result, token ?: "", extra ?: HashMap<String, Any?>())
        }
        ReflectUtil.callExtensionFunctionInEnv(this, "callBackCheckTokenResult", result, token, extra)
    }

    private fun handleChannelCmd(msg: WsChannelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:${msg.toJson()}")
        if (CMD_CLOUD_AUTH_RESULT == msg.inst) {
            val config = ConfigHelper.getConfig()
            // The config is updated only if it exists. Numeric ids are read as doubles and
            // truncated to Long, and a missing id becomes 0.
            config?.userId = msg.getCommString("user_id")
            config?.appId = msg.getCommDouble("app_id", 0.0).toLong()
            config?.deviceId = msg.getCommDouble("device_id", 0.0).toLong()
            // When code is missing it defaults to -1, so the message is handled as a failure.
            var code = msg.getExtraDouble("code", -1.0).toInt()
            val token = ByteCloudGameSdk.inst().sdkConfig.token

            // The success path passes extraObj, while the failure path passes extraMap.
            if (code == 0) {
                callBackCheckTokenResult(Result.SUCCESS,
                    token,
                    msg.extraObj)
            } else {
                // Generic codes become auth-specific ones. For example, a code equal to
                // Result.CANCEL.code is reported as Result.AUTH_CANCEL.code, and any other nonzero
                // code passes through unchanged with the extra "message".
                if (code == Result.FAIL.code) {
                    code = Result.AUTH_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.AUTH_CANCEL.code
                }
                callBackCheckTokenResult(Result.create(code, msg.getExtraString("message")),
                    token,
                    msg.extraMap)
            }
        } else if (CMD_CLOUD_INFO_TRANSMIT == msg.inst) {
            // A message without a non-empty ticket sub-object is ignored, so no callback is made.
            if (msg.getExtraSubObj(KEY_TICKET).isNotEmpty()) {
                val msgMap = msg.getExtraSubObj(KEY_TICKET)
                val message = MapUtil.string(msgMap, "message")
                var code = MapUtil.doubleToInt(msgMap, "code")
                // The ticket is read only for code 0, and any other code delivers an empty ticket.
                // This check uses the raw code, before it is remapped below.
                val ticket: String = if (code == 0) {
                    MapUtil.string(msgMap, KEY_TICKET)
                } else {
                    ""
                }
                if (code == Result.FAIL.code) {
                    code = Result.AUTH_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.AUTH_CANCEL.code
                }
                val result = if (code == 0) {
                    Result.SUCCESS
                } else {
                    Result.create(code, message)
                }
                callBackCheckTicketResult(result, ticket)
            }
        }
    }

    /**
     * With no ticket listener, the result is only logged as a warning and is not delivered.
     */
    private fun callBackCheckTicketResult(result: Result, ticket: String) {
        LogUtils.i(TAG, "call onCheckTicketResult:$result, ticket=$ticket")
        if (mTicketListener != null) {
            MonitorHelper.reportCallBackApi(sceneName, "onCheckTicketResult",
                MapUtil.of("result", result, "ticket", ticket))
            mTicketListener!!.onCheckTicketResult(result, ticket)
        } else {
            LogUtils.w(TAG, "call onCheckTokenResult: SceneListener is null!")
        }
    }

    /**
     * The DouYin callbacks below forward their arguments unchanged to the extension function of
     * the same name.
     */
    override fun onDouYinUserAuthResult(result: Result, authCode: String?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinUserAuthResult", result, authCode)
    }

    override fun onDouYinPhoneAuthResult(result: Result, authCode: String?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinPhoneAuthResult", result, authCode)
    }

    override fun onRequestAuthError(result: Result) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onRequestAuthError", result)
    }
}
