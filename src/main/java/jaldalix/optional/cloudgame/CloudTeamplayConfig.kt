/*
 * Holds text tips and a numeric interval read from the settings entry "cloudgame_teamplay_config",
 * with JSON keys given by SerializedName. load parses that entry and falls back to a new instance
 * with the built-in defaults when the parse result is null. The three tip setters consult
 * PatchProxy and return early if it answers, while healthInterval has a plain setter.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.volcengine.zeus.transform.ZeusTransformUtils

class CloudTeamplayConfig {

    @field:SerializedName("cloudgame_curfew_tips")
    var curfewTips: String = "亲爱的玩家，根据未成年人保护规则，您只能于节假日、周五、六、日的20点-21点登录游戏。您今日无法继续体验游戏，请合理安排时间"
        set(value) {
            val proxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "412c17b64051906357c0ba3f27b93022")
            if (proxy != null) return
            field = value
        }

    @field:SerializedName("cloudgame_login_fail")
    var loginFailTips: String = "亲爱的玩家，根据未成年人保护规则，您只能于节假日、周五、六、日的20点-21点登录游戏。您今日无法继续体验游戏，请合理安排时间"
        set(value) {
            val proxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "9f981adff97c6e29fc3c6eedbd3a53d1")
            if (proxy != null) return
            field = value
        }

    @field:SerializedName("cloudgame_force_exit")
    var forceExitTips: String = "亲爱的玩家，您今日的累积时长已超过%s小时，您今日无法继续体验游戏。请合理安排游戏时间，享受健康生活"
        set(value) {
            val proxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "1528d1df9b2dcb287aa18a57ec4f84a9")
            if (proxy != null) return
            field = value
        }

    @field:SerializedName("cloudgame_health_interval")
    var healthInterval: Int = 150

    companion object {
        private const val SETTINGS_NAME = "cloudgame_teamplay_config"

        // Hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun load(): CloudTeamplayConfig {
            val proxy: PatchProxyResult? = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "9cd66ee048628ec6132cceaa043e389a")
            // A patched result replaces the parsed config entirely.
            if (proxy != null) return proxy.result as CloudTeamplayConfig
            // A null from parse, or a null after preCheckCast, gives a fresh default instance, so
            // load never returns null.
            return ZeusTransformUtils.preCheckCast(
                SettingsJsonParser.parse(CloudTeamplayConfig::class.java, SETTINGS_NAME),
                CloudTeamplayConfig::class.java,
                "jaldalix.plugin.cloudgame"
            ) as CloudTeamplayConfig? ?: CloudTeamplayConfig()
        }
    }
}
