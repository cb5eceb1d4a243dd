/*
 * Reads launch data from the cloud game SDK's config extra into three concurrent maps: log extras,
 * common request params and parsed device info. Callers can look values up, merge them into their
 * own payloads, or update them later, for example after login. init must run first, and
 * initCgLogExtra must fill the log-extra map before initCommonParams reads it. Most reads go
 * through getSdkExtra. getDouYinParam tries common params, then log extras, then the SDK extra.
 */
package jaldalix.optional.cloudgame

import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object CloudGameEnvService {
    /**
     * The order matters because initCommonParams reads click_id_nature and cg_gameid from the
     * log-extra map filled here.
     */
    fun init() {
        initCgLogExtra()
        initCommonParams()
        initDeviceInfo()
    }

    /**
     * cg 日志扩展信息
     */
    private val CG_LOG_EXTRA_PARAMS = ConcurrentHashMap<String, String>()

    /**
     * 获取 CgLogExtra 参数列表
     * 来自于 android 集成云游戏 SDK 时传入的 extra 参数的 cg_log_extra 字段
     */
    fun getCgLogExtraParams(): Map<String, String> = CG_LOG_EXTRA_PARAMS

    fun putCgLogExtraParam(key: String, value: String) {
        CG_LOG_EXTRA_PARAMS[key] = value
    }

    /**
     * Writes every non-blank log-extra value into the caller's map and overwrites keys that clash.
     * Blank values leave the caller's entries untouched. The same map is returned. Example: params
     * {a=1, c=3} with extras {a=2, b=""} becomes {a=2, c=3}.
     */
    fun mergeCgLogExtra(params: MutableMap<String, in String>): Map<String, *> {
        return params.apply {
            CG_LOG_EXTRA_PARAMS.forEach {
                if (it.value.isNotBlank()) {
                    put(it.key, it.value)
                }
            }
        }
    }

    /**
     * If cg_log_extra is missing or not valid JSON, the constructor throws and the map stays
     * empty. The error is only logged, and the ad channel and click_id_nature steps below still
     * run.
     */
    private fun initCgLogExtra() {
        runCatching {
            val cgLogExtra = getSdkExtra(CG_LOG_EXTRA)
            val json = JSONObject(cgLogExtra)
            json.keys().forEach { key ->
                CG_LOG_EXTRA_PARAMS[key] = json.optString(key) ?: ""
            }
        }.onFailure {
            CloudGameLogger.e(TAG, "initCgLogExtra error", it)
        }
        // These two keys replace any same-named values parsed from cg_log_extra, but only when the
        // SDK extra holds a non-empty value.
        if (!TextUtils.isEmpty(getSdkExtra(CommercializeImpl.PARAM_AD_CHANNEL))) {
            putCgLogExtraParam(CommercializeImpl.PARAM_AD_CHANNEL, getSdkExtra(CommercializeImpl.PARAM_AD_CHANNEL))
        }
        if (!TextUtils.isEmpty(getSdkExtra(CLICK_ID_NATURE))) {
            putCgLogExtraParam(CLICK_ID_NATURE, getSdkExtra(CLICK_ID_NATURE))
        }
        // An empty string is reported when cg_log_extra had no link_id.
        CloudEventImpl.reportLinkId(CG_LOG_EXTRA_PARAMS[LINK_ID] ?: "")
        CloudGameLogger.i(TAG, "ad_channel: ${getSdkExtra(CommercializeImpl.PARAM_AD_CHANNEL)}, click_id_nature: ${getSdkExtra(CLICK_ID_NATURE)}")
    }

    /**
     * 通用请求参数
     */
    private val COMMON_PARAMS = ConcurrentHashMap<String, String>()

    /**
     * 获取通用请求参数
     */
    fun getCommonParams(): Map<String, String> = COMMON_PARAMS

    /**
     * Falls back from common params to log extras, then to "". Unlike getDouYinParam, it never
     * reads the SDK extra.
     */
    fun getCommonParam(key: String): String = COMMON_PARAMS[key] ?: CG_LOG_EXTRA_PARAMS[key] ?: ""

    fun putCommonParam(key: String, value: String) {
        COMMON_PARAMS[key] = value
    }

    fun updateGameUserId(gameUserId: String, cgLoginType: String) {
        CloudGameLogger.i(TAG, "updateGameUserId, gameUserId = $gameUserId, cgLoginType = $cgLoginType")
        putCommonParam(GAME_USER_ID, gameUserId)
        putCommonParam(CG_LOGIN_TYPE, cgLoginType)
    }

    fun updateSdkOpenId(passportUid: Long, sdkOpenId: String) {
        CloudGameLogger.i(TAG, "updateSdkOpenId, passportUid = $passportUid, sdkOpenId = $sdkOpenId")
        putCommonParam(PASSPORT_UID, passportUid.toString())
        putCommonParam(SDK_OPEN_ID, sdkOpenId)
    }

    /**
     * Mutates and returns the given JSONObject and skips blank common values. A put that throws is
     * ignored, and the loop goes on with the next entry.
     */
    fun appendCommonParams(params: JSONObject): JSONObject {
        for (entry in COMMON_PARAMS) {
            if (!entry.value.isBlank()) {
                runCatching { params.put(entry.key, entry.value) }
            }
        }
        return params
    }

    /**
     * Every key written here gets an entry, even when its value is "". As a result, getCommonParam
     * and getDouYinParam return the stored value for these keys and never fall back.
     */
    private fun initCommonParams() {
        COMMON_PARAMS[LAUNCH_SCENE] = getCloudGameLaunchScene()
        COMMON_PARAMS[DEVICE_INFO] = getSdkExtra(DEVICE_INFO)
        COMMON_PARAMS[GAME_ID] = getGameId()
        COMMON_PARAMS[OS_TYPE] = getSdkExtra(OS_TYPE)
        // Values read with the gamecp_ prefix are stored unprefixed, e.g. the extra
        // "gamecp_action_id" becomes COMMON_PARAMS["action_id"].
        COMMON_PARAMS[ACTION_ID] = getSdkExtra(EXTRA_PREFIX + ACTION_ID)
        COMMON_PARAMS[ANCHOR_ID] = getSdkExtra(EXTRA_PREFIX + ANCHOR_ID)
        COMMON_PARAMS[KEY_ROOM_ID] = getSdkExtra(EXTRA_PREFIX + KEY_ROOM_ID)
        COMMON_PARAMS[VIDEO_ID] = getSdkExtra(EXTRA_PREFIX + VIDEO_ID)
        COMMON_PARAMS[BIZ_MODE] = getSdkExtra(EXTRA_PREFIX + BIZ_MODE)
        COMMON_PARAMS[IS_ADS] = getSdkExtra(EXTRA_PREFIX + IS_ADS)
        COMMON_PARAMS[REQ_ID] = getSdkExtra(EXTRA_PREFIX + REQ_ID)
        COMMON_PARAMS[SCENE] = getSdkExtra(EXTRA_PREFIX + SCENE)
        COMMON_PARAMS[KEY_DEVICE_ID] = getSdkExtra(EXTRA_PREFIX + KEY_DEVICE_ID)
        COMMON_PARAMS[HOST_APP_ID] = getSdkExtra(EXTRA_PREFIX + HOST_APP_ID)
        COMMON_PARAMS[USER_ID] = getSdkExtra(EXTRA_PREFIX + USER_ID)
        // click_id is filled from the click_stable_id extra, not from an extra named click_id.
        COMMON_PARAMS[CLICK_ID] = getSdkExtra(CLICK_STABLE_ID)
        // The log-extra value, which may have come from the SDK extra in initCgLogExtra, wins. The
        // SDK extra is read directly only when that map lacks the key.
        COMMON_PARAMS[CLICK_ID_NATURE] = CG_LOG_EXTRA_PARAMS[CLICK_ID_NATURE] ?: getSdkExtra(CLICK_ID_NATURE)
        COMMON_PARAMS[CG_GAME_ID] = CG_LOG_EXTRA_PARAMS[CG_GAME_ID] ?: ""
        COMMON_PARAMS[NON_PRIVACY_COMMON_EXTRA] = getSdkExtra(EXTRA_PREFIX + NON_PRIVACY_COMMON_EXTRA)
        COMMON_PARAMS[PRE_START_ENABLE] = CloudPreStartConfig.isCloudPreStartEnabled().toString()
        // The pod extra goes to event headers through CloudEventImpl, not into COMMON_PARAMS.
        addPodExtra()

        injectTestLabel()
    }

    private val DEVICE_INFO_PARAMS = ConcurrentHashMap<String, String>()

    private fun initDeviceInfo() {
        runCatching {
            // The "{}" default applies only when the SDK config or its extra is null.
            val deviceInfo = getSdkExtra(DEVICE_INFO, "{}")
            val json = JSONObject(deviceInfo)
            json.keys().forEach { key ->
                DEVICE_INFO_PARAMS[key] = json.optString(key) ?: ""
            }
        }.onFailure {
            CloudGameLogger.e(TAG, "initDeviceInfo error", it)
        }
    }

    fun getDeviceInfo(key: String, defaultValue: String = "") = DEVICE_INFO_PARAMS[key] ?: defaultValue


    /**
     * 当前是否于云游环境中
     */
    fun isRunningCloud(): Boolean {
        return ByteCloudGameSdk.inst().isRunningCloud
    }

    fun exitCloud() {
        ByteCloudGameSdk.inst().exitCloud(ResultLogCallback)
    }

    /**
     * is_cloud_env is always true. action_id goes through the getDouYinParam lookup chain, and
     * osdk_type falls back to "" when the service or its value is null.
     */
    fun getRiskControlInfo(): String {
        return JSONObject().apply {
            putOpt("is_cloud_env", true)
            putOpt(ACTION_ID, CloudGameEnvService.getDouYinParam(ACTION_ID))
            putOpt("osdk_type", ServiceManager.getService(ICoreDataService::class.java)?.osdkType ?: "")
        }.toString()
    }

    fun getCpExtra(): String {
        return getSdkExtra(CP_EXTRA)
    }

    /**
     * Returns "mobile" outside the cloud. Inside the cloud it returns the launch_scene extra, or
     * "cloud" when that is blank.
     */
    fun getCloudGameLaunchScene(): String {
        if (!isRunningCloud()) {
            return MOBILE_TYPE
        }
        val launchScene = getSdkExtra(LAUNCH_SCENE)
        return if (launchScene.isBlank()) {
            CLOUD_TYPE
        } else {
            launchScene
        }
    }

    /**
     * defaultValue is returned only when sdkConfig or its extra is null. If the extra exists but
     * lacks the key, optString gives "" instead. Each call logs the whole extra.
     */
    fun getSdkExtra(key: String, defaultValue: String = ""): String {
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            CloudGameLogger.i(TAG, "getExtra $key sdkConfig is null")
        }
        val extra = sdkConfig?.extra
        CloudGameLogger.i(TAG, "getExtra $key $extra")
        var result: String = defaultValue
        extra?.let {
            it.optString(key)?.let { value -> result = value }
        }
        CloudGameLogger.i(TAG, "getExtra result $key $result")
        return result
    }

    /**
     * 优先级: COMMON_PARAMS -> CG_LOG_EXTRA_PARAMS -> SDK extra
     */
    fun getDouYinParam(key: String, defaultValue: String = ""): String {
        // The Elvis chain stops at the first non-null value, so a stored "" in COMMON_PARAMS is
        // returned as-is.
        return (COMMON_PARAMS[key] ?: CG_LOG_EXTRA_PARAMS[key]
        ?: getSdkExtra(key, defaultValue = defaultValue)).also {
            CloudGameLogger.i(TAG, "getDouYinParams $key $it")
        }
    }

    fun getGameId(): String {
        // Example: gameId "123" and subChannel "abc" give "123###abc". A null sdkConfig turns both
        // parts into "null" through string concatenation.
        val gameId = ByteCloudGameSdk.inst().sdkConfig?.gameId + "###" + ByteCloudGameSdk.inst().sdkConfig?.subChannel
        CloudGameLogger.i(TAG, "getGameId $gameId")
        return gameId
    }

    /**
     * Parses dy_inner_extra as a JSON object. Its keys pass through CgKeyPrefixer, so "pod_id"
     * becomes "cg_pod_id". An empty extra sends nothing, and a parse error is only logged.
     */
    private fun addPodExtra() {
        runCatching {
            val dyInnerExtra = getSdkExtra(DY_INNER_EXTRA)
            if (dyInnerExtra.isNotEmpty()) {
                val header = JSONObject(dyInnerExtra).toMap(CgKeyPrefixer)
                CloudGameLogger.i(TAG, "podExtra $header")
                CloudEventImpl.updateHeaderInfo(header)
            }
        }.onFailure {
            CloudGameLogger.e(TAG, "addPodExtra", it)
        }
    }

    private fun injectTestLabel() {
        val channel = ByteCloudGameSdk.inst().sdkConfig.subChannel

        CloudGameLogger.i(TAG, "injectTestLabelToOSDK channel = $channel")
        // The check is case-sensitive. Example: "sandbox_cn" sets the flag to true, while "Test"
        // or an empty channel sets it to false.
        ServiceManager.getService(ICoreDataService::class.java).setCloudTest(!channel.isNullOrEmpty() && channel.run { contains("test") || contains("sandbox") })
    }

    /**
     * init does not call this. Each call makes a new random UUID and sends it as the cg_uuid
     * header.
     */
    fun initUuid() {
        val uuidString = UUID.randomUUID().toString()
        HashMap<String, String>().also {
            it["cg_uuid"] = uuidString
            CloudGameLogger.i(TAG, "uuid = $uuidString")
        }.run {
            ServiceManager.getService(IAppLogInitService::class.java).setHeaderInfoAllTimes(this)
        }
    }

    private const val TAG = "CG.EnvService"

    /**
     * Prefix on SDK extra keys whose values are stored under the name without it.
     */
    private const val EXTRA_PREFIX = "gamecp_"

    const val ACTION_ID = "action_id";
    const val ANCHOR_ID = "anchor_id"
    const val KEY_ROOM_ID = "room_id"
    const val VIDEO_ID = "video_id"
    const val BIZ_MODE = "biz_mode"
    const val IS_ADS = "is_ads"
    const val REQ_ID = "req_id"
    const val SCENE = "scene";
    const val KEY_DEVICE_ID = "device_id"
    const val HOST_APP_ID = "host_app_id"
    const val USER_ID = "user_id"

    const val CLICK_ID_NATURE = "click_id_nature"
    private const val CLICK_STABLE_ID = "click_stable_id"
    private const val CG_LOG_EXTRA = "cg_log_extra"
    const val CG_GAME_ID = "cg_gameid"
    private const val LINK_ID = "link_id"
    const val CP_EXTRA = "cpExtra"
    const val DY_INNER_EXTRA = "dy_inner_extra"
    const val LAUNCH_SCENE = "launch_scene"
    private const val MOBILE_TYPE = "mobile"
    private const val CLOUD_TYPE = "cloud"

    const val DEVICE_INFO = "device_info"
    const val DEVICE_MODEL = "device_model"
    const val DEVICE_TYPE = "device_type"

    const val OAID = "oaid"
    const val ANDROID_ID = "android_id"
    const val IDFA = "idfa"
    const val PRE_START_ENABLE = "pre_start_enable"

    const val GAME_ID = "game_id";
    const val OS_TYPE = "os_type";
    const val NON_PRIVACY_COMMON_EXTRA = "non_privacy_common_extra"
    const val CLICK_ID = "click_id"
    const val GAME_USER_ID = "game_user_id";
    const val CG_LOGIN_TYPE = "cg_login_type";
    const val PASSPORT_UID = "passport_uid";
    const val SDK_OPEN_ID = "sdk_open_id";
    const val APP_VERSION = "app_version"
    const val IP = "ip"
    const val UA = "ua"
    const val RES = "res"
}
