/*
 * Reads the cloud game pre-start switch from the settings entry "cloud_pre_start_config".
 * ConfigLoader parses the settings through a Kotlin lazy on the first isCloudPreStartEnabled call.
 * The parsed object, or null, is kept and reused by later calls.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * 预启动配置
 */
class CloudPreStartConfig {

    /**
     * Stays false when the settings have no "enable" key.
     */
    @SerializedName("enable")
    var enabled = false

    companion object {

        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /** settings 中预启动配置的key */
        private const val SETTINGS_NAME = "cloud_pre_start_config"

        /** 缓存的预启动配置 */
        private val configLazy = lazy { ConfigLoader() }

        /** 判断解析的配置中，是否开启云游戏预启动开关 */
        fun isCloudPreStartEnabled(): Boolean {
            val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "b6adb5e0b450847a9b0b2167af66411b")
            // A null config counts as disabled, because null == true is false.
            return if (patchProxy != null) patchProxy.result as Boolean else loadConfig()?.enabled == true
        }

        /** 载入缓存的预启动配置 */
        private fun loadConfig(): CloudPreStartConfig? {
            val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "5c47a5b5f3a73bd5d599096f000c55c6")
            // The lazy uses its default synchronized mode, so the parse runs once even with
            // concurrent callers unless it throws. A null result is cached too and is not retried.
            return if (patchProxy != null) patchProxy.result as CloudPreStartConfig? else configLazy.value
        }
    }

    /**
     * 运行时配置加载
     */
    private object ConfigLoader : Function0<CloudPreStartConfig?> {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        /**
         * Implements Function0 so this object itself can be passed to lazy as the initializer.
         */
        override operator fun invoke(): CloudPreStartConfig? {
            val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "13e9812f1ff210b8a21f49114a888439")
            return if (patchProxy != null) patchProxy.result as CloudPreStartConfig? else SettingsJsonParser.parse(CloudPreStartConfig::class.java, SETTINGS_NAME)
        }
    }

}
