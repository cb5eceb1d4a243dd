/*
 * Sends cloud game analytics events for three flows: initialization, login and payment. Each
 * public method fills a JSONObject with stage, status and message (plus duration for init) under a
 * fixed event name. It then hands the object to report, which appends common parameters from
 * CloudGameEnvService, sends it through the ICoreDataService obtained from ServiceManager, and
 * writes a local log line. Each method first calls PatchProxy.proxy with changeQuickRedirect and
 * runs its own body only when that call returns null.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import org.json.JSONObject

object CloudGameMonitor {

    /**
     * Passed to every PatchProxy.proxy call in this object; JvmField exposes it as a plain static
     * field.
     */
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private const val TAG = "CgMonitor"

    /**
     * JSON keys shared by the init, login and pay reports, so all three events use the same names
     * for stage, status and message.
     */
    private const val KEY_STAGE = "stage"
    private const val KEY_STATUS = "status"
    private const val KEY_MSG = "msg"
    private const val KEY_DURATION = "duration"

    /** 初始化环境 */
    const val STAGE_INIT_ENV = "initEnv"

    /** 初始化云游戏 */
    const val STAGE_INIT_CLOUD_SCENE = "initCloudScene"

    /** 登录授权 */
    const val STAGE_START_LOGIN = "startLogin"

    /** 获取登录token */
    const val STAGE_GET_TOKEN = "getToken"

    /** 用户token换取session */
    const val STAGE_TOKEN_TO_SESSION = "token2Session"

    /** 开始支付 */
    const val STAGE_START_PAY = "startPay"

    /** 支付前置校验 */
    const val STAGE_PRE_PAY = "prePay"

    /** 支付创建订单 */
    const val STAGE_CREATE_ORDER = "createOrder"

    /** 接收到支付回调 */
    const val STAGE_RECEIVE_PAY_RESULT = "receivePayResult"

    fun reportInitWithDuration(stage: String, status: Boolean, msg: String, duration: Long) {
        // The Boolean is handed to the proxy as a Byte, 1 for true and 0 for false.
        val patchProxy = PatchProxy.proxy(arrayOf<Any?>(stage, (if (status) 1 else 0).toByte(), msg, duration), this, changeQuickRedirect, false, "1b68ee60152bf3bdd6b46ca0a7c22b1b");
        if (patchProxy == null) {
            val params = JSONObject()
            params.put(KEY_STAGE, stage)
            // Status is stored as the text "true" or "false", not as a JSON boolean.
            params.put(KEY_STATUS, status.toString())
            params.put(KEY_MSG, msg)
            // Duration is put as a Long with no unit conversion; it holds whatever the caller
            // measured.
            params.put(KEY_DURATION, duration)
            report("osdk_cg_init", params)
        }
    }

    /**
     * remark defaults to an empty string, so a call with only step and success still sends an
     * empty msg field.
     */
    fun reportLogin(step: String, success: Boolean, remark: String = "") {
        val patchProxy = PatchProxy.proxy(arrayOf<Any?>(step, (if (success) 1 else 0).toByte(), remark), this, changeQuickRedirect, false, "e87bba8044a9a2af23b64b4755412ed9");
        if (patchProxy == null) {
            val params = JSONObject()
            params.put(KEY_STAGE, step)
            params.put(KEY_STATUS, success.toString())
            params.put(KEY_MSG, remark)
            report("osdk_cg_login", params)
        }
    }

    fun reportPay(stage: String, status: Boolean, msg: String = "") {
        val patchProxy = PatchProxy.proxy(arrayOf<Any?>(stage, (if (status) 1 else 0).toByte(), msg), this, changeQuickRedirect, false, "7aea7ac9952b51c361e710b2d53dd739");
        if (patchProxy == null) {
            val params = JSONObject()
            params.put(KEY_STAGE, stage)
            params.put(KEY_STATUS, status.toString())
            params.put(KEY_MSG, msg)
            report("osdk_cg_pay", params)
        }
    }

    /**
     * Common params are appended into the same JSONObject before sending, so the object is changed
     * in place and both the sent event and the logged text include them. Example:
     * reportPay(STAGE_CREATE_ORDER, false) sends "osdk_cg_pay" with stage "createOrder", status
     * "false", msg "" plus the common fields.
     */
    private fun report(event: String, params: JSONObject) {
        val patchProxy = PatchProxy.proxy(arrayOf<Any?>(event, params), this, changeQuickRedirect, false, "e4cf9b938f1e34ad11c5b6e40a36ef85");
        if (patchProxy == null) {
            CloudGameEnvService.appendCommonParams(params)
            ServiceManager.getService(ICoreDataService::class.java).sendLog(event, params)
            CloudGameLogger.info(TAG, "$event $params")
        }
    }

}
