/*
 * Implements the game scene on top of the websocket channel: each public entry point first checks
 * whether a mock scene should take over, and otherwise runs its matching body method. For
 * checkSupportList, the first call sends a check_version request on the Open route and stores the
 * callback. The ack handler then fills the supportList cache and answers that callback, and later
 * calls reuse the cache. Exit results come either from an ack or from a cloud_info_transmit_result
 * command, and both go to mExitCallBack. Each instance registers itself as a channel listener when
 * it is constructed.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.text.TextUtils
import android.widget.Toast

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene.SCENE_NAME
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene.SceneListener
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene.CallBack
import com.bytedance.cloudplay.gamesdk.debug.DebugTool
import com.bytedance.cloudplay.gamesdk.impl.mock.MockAdvice
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.CustomToast
import com.bytedance.cloudplay.gamesdk.impl.utils.HostUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.cloudplay.gamesdk.mock.Mock
import com.bytedance.cloudplay.gamesdk.mock.MockCaseManager
import com.bytedance.cloudplay.gamesdk.mock.MockTool
import com.bytedance.cloudplay.gamesdk.mock.MockType
import com.bytedance.common.wschannel.event.ConnectionState

import jaldalix.optional.cloudgame.JsonUtils
import jaldalix.optional.cloudgame.MonitorHelper

import java.lang.reflect.Method

class GameSceneImpl : GameScene, WsChannelListener {
    override fun checkSupportList(callback: CallBack<Set<String>>?) {
        // The method is looked up on the concrete class by name and parameter types. When
        // applyMockScene returns true, the body is skipped and this callback is not invoked here.
        if (applyMockScene(javaClass.getMethod("checkSupportList", CallBack::class.java))) {
            return
        }
        checkSupportListBody(callback)
    }

    override fun exitCloud(callBack: CallBack<Result>?) {
        if (applyMockScene(javaClass.getMethod("exitCloud", CallBack::class.java))) {
            return
        }
        exitCloudBody(callBack)
    }

    override fun setSceneListener(listener: SceneListener?) {
        if (applyMockScene(javaClass.getMethod("setSceneListener", SceneListener::class.java))) {
            return
        }
        setSceneListenerBody(listener)
    }

    /**
     * Instruction and key names; they are matched against incoming commands and acks and put into
     * outgoing requests.
     */
    internal val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"

    private val CMD_CLOUD_INFO_TRANSMIT_RESULT = "cloud_info_transmit_result"

    private val CMD_CHECK_VERSION = "check_version"

    internal val FUNC_EXIT = "exit"

    private val FUNC_ALL = "all"

    internal val KEY_CODE = "code"

    internal val KEY_FUNC_NAME = "func_name"

    private val KEY_SUPPORT_LIST = "supported_list"

    private val TAG = SCENE_NAME

    /**
     * Registration happens at construction, so every instance receives channel traffic. That
     * traffic is filtered through listenEvents and wantReceiveInst.
     */
    init {
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    private var mSceneListener: SceneListener? = null
    /**
     * Only assigned through setExitCallBack; exitCloud does not store its callback in this field.
     */
    private var mExitCallBack: Scene.CallBack<Result>? = null
    private var mCheckSupportListCallback: Scene.CallBack<Set<String>>? = null
    /**
     * Cache of supported function names. Null means nothing has been cached yet; once an ack fills
     * it, checkSupportList answers from it without sending a new request.
     */
    private var supportList: HashSet<String>? = null

    /** 开启 mock 时，按接口方法上的 @Mock 注解切换到对应的 mock 场景；返回 true 表示不再执行原方法 */
    private fun applyMockScene(method: Method): Boolean {
        // Returns false at once when mocking is off or HostUtils.isMoMoYu() is true, so the real
        // body runs.
        if (!MockTool.inst().isMockEnable() || HostUtils.isMoMoYu()) {
            return false
        }

        try {

            // Looks up the same signature on each implemented interface, because the @Mock
            // annotation is read from the interface declaration, not from this override.
            this.javaClass.interfaces.forEach {
                try {
                    val m = it.getMethod(method.name, *method.parameterTypes)
                    val mock = m.getAnnotation(Mock::class.java)
                    if (null != mock && mock.type == MockType.SCENE) {
                        if (MockTool.inst().isMockEnable()) {
                            DebugTool.d(MockAdvice.TAG, "mock ${method.name}")
                            // If no scene is registered under the annotation name, it still
                            // returns true, so the real call is suppressed even though no mock
                            // runs.
                            val scene = MockCaseManager.inst().getMockScene(mock.name) ?: run {
                                DebugTool.e(MockAdvice.TAG, "mock fail, mock scene cases is null")
                                return true
                            }
                            MockTool.inst().setMockScene(scene)
                            MockTool.inst().expand()
                            return true
                        }
                    }
                } catch (e: NoSuchMethodException) {
                    //ignore
                }
            }
        } catch (throwable: Throwable) {
            // Any other failure is logged and falls through to false, so the real body runs.
            DebugTool.e(MockAdvice.TAG, "mock fail", throwable)
        }
        return false
    }

    fun getExitCallBack(): CallBack<Result>? {
        return mExitCallBack
    }

    fun setExitCallBack(callBack: CallBack<Result>?) {
        mExitCallBack = callBack
    }

    override fun getSceneName(): String = SCENE_NAME

    private fun checkSupportListBody(callback: Scene.CallBack<Set<String>>?) {
        MonitorHelper.reportCallApi(sceneName, "checkSupportList", null)
        LogUtils.i(SCENE_NAME, "checkHostSupport()")
        val config = ByteCloudGameSdk.inst().sdkConfig
        // With no config or an empty token, the callback gets null at once and no request is sent.
        if (config == null || TextUtils.isEmpty(config.token)) {
            LogUtils.e(SCENE_NAME, "checkHostSupport: not init sdk")
            callOnCheckSupportListResult(
                callback = callback,
                supportList = null,
                seqId = ""
            )
            return
        }
        if (supportList != null) {
            callOnCheckSupportListResult(
                callback = callback,
                supportList = supportList,
                seqId = ""
            )
            return
        }

        val cmd = WsChannelCmd.create(
                WsChannelRouter.Open.name,
                CMD_CHECK_VERSION
            ).putComm(SceneUtils.getCommonParams(config))
            .putComm(KEY_FUNC_NAME, FUNC_ALL)

        // Only one pending callback is kept. A second call before the ack replaces it, so only the
        // latest caller receives that ack's result.
        mCheckSupportListCallback = callback
        WsChannelManager.inst().sendMsg(
            WsChannelRouter.Open,
            cmd
        )
    }

    private fun exitCloudBody(callBack: Scene.CallBack<Result>?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "exitCloud", callBack)
    }

    private fun setSceneListenerBody(listener: SceneListener?) {
        mSceneListener = listener
        MockAdvice.aspectOf().onSetListener(listener)
    }

    private fun callOnCheckSupportListResult(callback: Scene.CallBack<Set<String>>?,
                                             supportList: Set<String>?, seqId: String?) {
        val support = JsonUtils.toJson(supportList)
        LogUtils.i(SCENE_NAME, "callOnCheckHostSupportResult: support = $support")
        // onResult returns Unit, which is never null, so the warning runs only when callback is
        // null.
        callback?.onResult(supportList)
            ?: LogUtils.w(SCENE_NAME, "callOnCheckHostSupportResult: callBack is null")
    }

    override fun onWsChannelStateChange(state: ConnectionState?, code: Int, old: ConnectionState?) {
    }

    /**
     * Only the Open route is listened to, which matches where check_version is sent.
     */
    override fun listenEvents(): List<String> {
        return listOf(WsChannelRouter.Open.name)
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handlerCmd(cmd)
    }

    /**
     * 处理收到的 WsChannelCmd 消息，根据消息类型来处理业务
     *
     * @param cmd WsChannelCmd
     */
    private fun handlerCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleMessageCmd:${cmd.toJson()}")
        // The code arrives as a double and is truncated to an Int; a missing code becomes -1.
        if (CMD_CLOUD_INFO_TRANSMIT_RESULT == cmd.inst
            && FUNC_EXIT == cmd.getComm(KEY_FUNC_NAME)
        ) {
            callbackCloudExit(cmd.getExtraDouble(KEY_CODE, -1.0).toInt(), cmd.getExtraString("message"))
        }
    }

    override fun onMessageReceiveAck(ack: Ack) {
        handlerAck(ack)
    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }

    /**
     * Instructions outside these three names are not delivered to this listener.
     */
    override fun wantReceiveInst(inst: String?): Boolean {
        return listOf(
            CMD_CLOUD_INFO_TRANSMIT,
            CMD_CHECK_VERSION,
            CMD_CLOUD_INFO_TRANSMIT_RESULT
        ).contains(inst)
    }

    /**
     * 处理收到的 Ack 消息，根据请求消息类型来处理业务
     * @param ack Ack
     */
    private fun handlerAck(ack: Ack) {
        LogUtils.i(TAG, "handleMessageAck:${ack.toJson()}")
        val req = ack.req
        val code = ack.getExtraDouble(KEY_CODE, -1.0).toInt()
        val message = ack.getExtraString("message")

        // A non-zero code reports the exit result immediately; code 0 does not invoke the callback
        // on this path.
        if (CMD_CLOUD_INFO_TRANSMIT == req.inst && FUNC_EXIT == req.getComm(KEY_FUNC_NAME)) { // 退出
            if (code != 0) {
                callbackCloudExit(code, message)
            }

            // This code gets an extra toast telling the user to exit the game from the floating
            // window, on top of the callback above.
            if (code == Result.APP_VERSION_NOT_SUPPORT.code) {
                CustomToast.makeText(AppLifecycle.getCurrentAt(), "请在浮窗内退出游戏",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (CMD_CHECK_VERSION == req.inst && FUNC_ALL == req.getCommString(KEY_FUNC_NAME)) { // 查询所有支持接口
            if (code == Result.SUCCESS.code) {
                // On success, a null list from the ack becomes an empty set. LOGIN and PAYMENT are
                // then always added, so a null list yields exactly those two names.
                val supportList = ack.getExtra(KEY_SUPPORT_LIST) as List<String>?
                this.supportList = if (supportList != null) HashSet(supportList) else HashSet()
                this.supportList?.apply {
                    add(Scene.Function.LOGIN)
                    add(Scene.Function.PAYMENT)
                }
            }
            // Reached with a null cache only when the ack failed and nothing was cached earlier.
            // In that case the cache becomes every static field value of Scene.Function, and
            // fields that cannot be read as String are skipped. A failed ack after an earlier
            // success keeps the earlier cache.
            if (supportList == null){
                this.supportList = HashSet<String>()
                Scene.Function::class.java.fields.forEach {
                    try {
                        supportList?.add(it.get(null) as String)
                    } catch (e: Exception) {
                    }
                }
            }

            // The stored callback is not cleared, so a later ack for the same request kind would
            // call it again.
            callOnCheckSupportListResult(
                callback = mCheckSupportListCallback,
                supportList = supportList,
                seqId = req.seq
            )
        }
    }

    /**
     * 返还退出云端回调
     * @param code 错误码
     * @param message 错误信息
     */
    fun callbackCloudExit(code: Int, message: String?) {
        // Does nothing when no exit callback has been set, so exit results are dropped in that
        // case.
        if (mExitCallBack != null) {
            mExitCallBack!!.onResult(Result.create(code, message))
        }
    }
}
