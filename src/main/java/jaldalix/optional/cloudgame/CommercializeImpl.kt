/*
 * Collects device and ad-attribution fields for the cloud game and serves them as one JSON string.
 * register() seeds res, ip and ad channel from the SDK extra device info. It then registers
 * CommercializeMessageHandler and sends a "commercialize" action to the host. The host's reply
 * comes back through dispatchMessage. It fills did, ua, oaid, android id, idfa and caid, may
 * override the ad channel, and may set click_id_nature once. getDeviceInfo reads whatever the
 * fields hold at that moment, so before a reply the host-supplied fields are still empty.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

import org.json.JSONObject

object CommercializeImpl {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    private const val TAG = "CG.CommercializeImpl"
    private const val MSG_TYPE_COMMERCIALIZE = "commercialize"
    private const val ACTION_COMMERCIALIZE = "commercialize"

    /**
     * Volatile makes each single write visible to other threads. The fields are not updated
     * together atomically, so a getDeviceInfo call during an update can mix old and new values.
     */
    @Volatile
    private var res: String = ""
    @Volatile
    private var did: String = ""
    @Volatile
    private var ip: String = ""
    @Volatile
    private var ua: String = ""
    @Volatile
    private var oaid: String = ""
    @Volatile
    private var androidId: String = ""
    @Volatile
    private var adChannel: String = ""
    @Volatile
    private var idfa: String = ""
    @Volatile
    private var caid: String = ""

    private const val KEY_RES = "res"
    private const val KEY_DID = "did"
    private const val KEY_IP = "ip"
    private const val KEY_UA = "ua"
    private const val KEY_OAID = "oaid"
    private const val KEY_ANDROID_ID = "android_id"
    private const val KEY_CLICK_ID = "click_id"
    private const val KEY_AD_CHANNEL = "ad_channel"
    /**
     * Public because it names the common-param key for the ad channel, which
     * getAndSaveResAndIpFromGP reads.
     */
    const val PARAM_AD_CHANNEL = "ad_channel"
    private const val KEY_IDFA = "idfa"
    private const val KEY_CAID = "caid"
    private const val KEY_OS_TYPE = "os_type"

    /**
     * Static bridge that lets the message handler reach the private onReceiveMsgFromHost.
     */
    @JvmStatic
    fun dispatchMessage(impl: CommercializeImpl, message: GameCustomMessage) {
        if (PatchProxy.proxy(arrayOf<Any?>(impl, message), null, changeQuickRedirect, true, "26182640991afaa959ce68f29cd83ed9") != null) {
            return
        }
        impl.onReceiveMsgFromHost(message)
    }

    fun register() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "398fa8f0028b83e17a31bf8aa544237a") != null) return
        // The fields are seeded and the handler registered before the command goes out, so a reply
        // finds a handler. The reply's ad-channel fallback also sees the seeded value.
        getAndSaveResAndIpFromGP()
        CustomMessageManager.addMessageHandler(ZeusTransformUtils.preCheckCast(CommercializeMessageHandler, MessageHandler::class.java, "jaldalix.plugin.cloudgame") as MessageHandler)
        sendCmdToHost()
    }

    fun getDeviceInfo(): String {
        PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "8efed0061dfa7f0a398b3cdbd2c95daf")?.let { return it.result as String }

        val deviceInfo = JSONObject()
        // If a put throws, a warning is logged and the partly filled object is still returned.
        runCatching {
            deviceInfo.put(KEY_RES, res)
            deviceInfo.put(KEY_DID, did)
            deviceInfo.put(KEY_IP, ip)
            deviceInfo.put(KEY_UA, ua)
            deviceInfo.put(KEY_OAID, oaid)
            deviceInfo.put(KEY_ANDROID_ID, androidId)
            // click_id and os_type are read live from the common params on each call and are not
            // cached here.
            deviceInfo.put(KEY_CLICK_ID, CloudGameEnvService.getCommonParam(KEY_CLICK_ID))
            deviceInfo.put(KEY_AD_CHANNEL, adChannel)
            deviceInfo.put(KEY_IDFA, idfa)
            deviceInfo.put(KEY_CAID, caid)
            deviceInfo.put(KEY_OS_TYPE, CloudGameEnvService.getCommonParam(KEY_OS_TYPE))
        }.onFailure {
            CloudGameLogger.warn(TAG, "getDeviceInfo error", it)
        }

        CloudGameLogger.info(TAG, "getDeviceInfo result $deviceInfo")
        return deviceInfo.toString()
    }

    private fun getAndSaveResAndIpFromGP() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "4cd60131255c469f2159ffae5b312e6a") != null) return
        // The default "{}" parses to an empty object, so res and ip become empty strings when no
        // device info exists.
        val sdkExtra = CloudGameEnvService.getSdkExtra(CloudGameEnvService.DEVICE_INFO, "{}")
        val commonAdChannel = CloudGameEnvService.getCommonParam(PARAM_AD_CHANNEL)
        // Malformed JSON throws before any assignment. res, ip and adChannel then all keep their
        // previous values, and the exception is only logged below.
        runCatching {
            JSONObject(sdkExtra).also { sdkExtraJson ->
                res = sdkExtraJson.optString(KEY_RES)
                ip = sdkExtraJson.optString(KEY_IP)
                adChannel = commonAdChannel
            }
        }.let {
            CloudGameLogger.info(TAG, "getAndSaveResAndIpFromGP, res: $res, ip: $ip, adChannel: $adChannel", it.exceptionOrNull())
        }
    }

    private fun onReceiveMsgFromHost(msg: GameCustomMessage) {
        if (PatchProxy.proxy(arrayOf<Any?>(msg), this, changeQuickRedirect, false, "bec5bb53f2c37c592c2148a0edbef5fb") != null) return
        // Every other message type is logged and ignored.
        if (msg.type != MSG_TYPE_COMMERCIALIZE) {
            CloudGameLogger.info(TAG, "onReceiveMsgFromHost return type ${msg.type}")
            return
        }
        CloudGameLogger.info(TAG, "onReceiveMsgFromHost content $msg")
        runCatching {
            // Invalid JSON in msg.data skips both the click_id_nature step and updateDeviceInfo.
            val jsonObj = JSONObject(msg.data)
            val oldClickIdNature = CloudGameEnvService.getCommonParam(CloudGameEnvService.CLICK_ID_NATURE)
            val newClickIdNature = jsonObj.optString("click_id_nature")

            CloudGameLogger.info(TAG, "onReceiveMsgFromHost equals:${oldClickIdNature == newClickIdNature}, old:$oldClickIdNature, new:$newClickIdNature")
            // click_id_nature is written only once. With old "" and new "abc", "abc" is stored and
            // reported. With old "abc" and new "xyz", "abc" stays.
            if (oldClickIdNature.isBlank() && newClickIdNature.isNotBlank()) {
                CloudGameEnvService.putCgLogExtraParam(CloudGameEnvService.CLICK_ID_NATURE, newClickIdNature)
                CloudGameEnvService.putCommonParam(CloudGameEnvService.CLICK_ID_NATURE, newClickIdNature)
                //上报新的click_id_nature参数
                CloudEventImpl.updateHeaderInfo(hashMapOf<String, Any>("click_id_nature" to newClickIdNature))
            }

            updateDeviceInfo(jsonObj)
        }.onFailure {
            CloudGameLogger.error(TAG, "onReceiveMsgFromHost", it)
        }
    }

    private fun updateDeviceInfo(jsonObj: JSONObject) {
        if (PatchProxy.proxy(arrayOf<Any?>(jsonObj), this, changeQuickRedirect, false, "f5560c240f82848e461c92879aa19d56") != null) return
        // optString returns "" for a missing key, so a reply without a key clears that field's
        // earlier value.
        did = jsonObj.optString(KEY_DID)
        ua = jsonObj.optString(KEY_UA)
        oaid = jsonObj.optString(KEY_OAID)
        androidId = jsonObj.optString(KEY_ANDROID_ID)
        // Only the ad channel falls back to its current value. If the seeded channel is "x" and
        // the reply has no ad_channel, it stays "x".
        adChannel = jsonObj.optString(KEY_AD_CHANNEL, adChannel)
        idfa = jsonObj.optString(KEY_IDFA)
        caid = jsonObj.optString(KEY_CAID)
    }

    private fun sendCmdToHost() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "f14aed50e848135752ba9616b1aee47b") != null) return
        val message = JSONObject().apply {
            put("action", ACTION_COMMERCIALIZE)
        }.toString()
        // The returned message id is only logged; no reply is matched against it.
        val msgId = CustomMessageManager.sendRawMessage(message)
        CloudGameLogger.info(TAG, "sendCmdToHost, action = $ACTION_COMMERCIALIZE, msgId = $msgId")
    }
}
