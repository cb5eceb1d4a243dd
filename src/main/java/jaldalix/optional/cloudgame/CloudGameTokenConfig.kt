/*
 * Holds a list of URL prefixes read from the settings entry "cloudgame_token_config" and answers
 * whether a URL starts with any of them. loadConfig parses the settings again on each call, with
 * no caching, and falls back to a fresh instance with an empty list when parsing yields null.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

class CloudGameTokenConfig {

    /**
     * Gson fills this from "cloud_game_inject_black_url". The value may be null, which
     * matchesInjectBlackUrl treats as no match.
     */
    @SerializedName("cloud_game_inject_black_url")
    var injectBlackUrls: List<String>? = ArrayList()
        set(list) {
            val patchProxy = PatchProxy.proxy(arrayOf<Any?>(list), this, changeQuickRedirect, false, "1fe8ee9a0c4e13cb69fb70b8df80f76b");
            if (patchProxy == null) {
                field = list
            }
        }

    fun matchesInjectBlackUrl(url: String): Boolean {
        val patchProxy = PatchProxy.proxy(arrayOf<Any?>(url), this, changeQuickRedirect, false, "92aa308c032cb24d5131ac54337b578b")
        if (patchProxy != null) {
            return patchProxy.result as Boolean
        } else {
            val urls = injectBlackUrls ?: return false
            urls.forEach {
                if (url.startsWith(it)) {
                    return true
                }
            }
            return false
        }
    }


    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        private const val SETTINGS_NAME = "cloudgame_token_config"

        fun loadConfig(): CloudGameTokenConfig {
            val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "7d3b208c8545c1d19477ccabb2dd8b93")
            if (patchProxy != null) {
                return patchProxy.result as CloudGameTokenConfig
            }
            val realObj: CloudGameTokenConfig? = SettingsJsonParser.parse(CloudGameTokenConfig::class.java, SETTINGS_NAME)
            return realObj ?: CloudGameTokenConfig()
        }
    }
}
