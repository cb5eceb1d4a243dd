/*
 * Holds five on/off switches read from the settings entry "cloud_device_info_config".
 * deviceInfoEnable defaults to false and the other four default to true. load parses that entry
 * and falls back to a default instance when the result is null.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult
import com.volcengine.zeus.transform.ZeusTransformUtils

class DeviceInfoConfig {
    @field:SerializedName("device_info_enable")
    var deviceInfoEnable: Boolean = false

    @field:SerializedName("ip_enable")
    var ipEnable: Boolean = true

    @field:SerializedName("ua_enable")
    var uaEnable: Boolean = true

    @field:SerializedName("oaid_enable")
    var oaidEnable: Boolean = true

    @field:SerializedName("android_id_enable")
    var androidIdEnable: Boolean = true

    companion object {
        private const val SETTINGS_NAME = "cloud_device_info_config"

        // Hot-fix hook
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null

        fun load(): DeviceInfoConfig {
            val proxy: PatchProxyResult? = PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "d7ac3a551935555ada4540768ed66424")
            if (proxy != null) return proxy.result as DeviceInfoConfig
            // If parsing yields null, a new instance with the defaults above is returned, so
            // callers never receive null.
            return ZeusTransformUtils.preCheckCast(
                SettingsJsonParser.parse(DeviceInfoConfig::class.java, SETTINGS_NAME),
                DeviceInfoConfig::class.java,
                "jaldalix.plugin.cloudgame"
            ) as DeviceInfoConfig? ?: DeviceInfoConfig()
        }
    }
}
