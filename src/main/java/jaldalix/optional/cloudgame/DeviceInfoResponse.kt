/*
 * Gson model for a response whose "data" object carries device, app and ad attribution fields; the
 * response code and message come from BaseResponse. Each String property of DeviceInfo has a
 * setter that calls PatchProxy.proxy and assigns only when that call returns null. Gson writes
 * backing fields by reflection, so these setters run only for assignments made from code. Both
 * toString methods build a readable dump, and the outer one embeds the inner one.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse
import com.google.gson.annotations.SerializedName
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * BaseResponse supplies the code and message values that toString reads.
 */
class DeviceInfoResponse : BaseResponse() {

    /**
     * Null when the response carries no "data" object, in which case toString prints data=null.
     */
    @SerializedName("data")
    public var data: DeviceInfo? = null

    override fun toString(): String {
        val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "2e3309899fa942c44e6792027613e0d5");
        // The string template calls DeviceInfo.toString for the data part.
        return if (patchProxy != null) patchProxy.result as String else "DeviceInfoResponse(code=$code, msg=$message, data=$data)"
    }

    /**
     * Has only the default constructor, which Gson uses, so properties missing from the JSON keep
     * the defaults set below.
     */
    class DeviceInfo {

        /**
         * Defaults to an empty string like the other String properties, so a missing key reads as
         * "" rather than null.
         */
        @SerializedName("app_version")
        var appVersion = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "21df91baf7d53ef4756229eea9fdd105")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("device_model")
        var deviceModel = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "3b35912a044ddc756c63a6c3efbba9b4")
                if (patchProxy == null) {
                    field = value
                }
            }

        /**
         * Kept as text exactly as received; this class does not parse or check the address.
         */
        @SerializedName("ip")
        var ip = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "c125b9df90aa50194939679d5f3bbd65")
                if (patchProxy == null) {
                    field = value
                }
            }

        /**
         * The encrypt_ values are stored as received; this class does not decrypt or re-encode
         * them.
         */
        @SerializedName("encrypt_oaid")
        var encryptOaid = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "ba23977a6a9acdad77b1e548e3bb725e")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("encrypt_imei")
        var encryptImei = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "c126e9d59c1f282e766c805f5a8867f4")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("encrypt_android_id")
        var encryptAndroidId = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "27249e95a7f72c0e3fa8b4011866e93f")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("ua")
        var ua = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "c920500b566abca8bc2de652e2b255f7")
                if (patchProxy == null) {
                    field = value
                }
            }

        /**
         * Attribution values are copied as plain strings, with no checks in this class.
         */
        @SerializedName("click_id")
        var clickId = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "6602b1aabadce29625a611b3a04659c3")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("ad_channel")
        var adChannel = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "f2f1dc53fa9be56d889368b82797e67b")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("device_type")
        var deviceType = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "4518d6b56adfa1e6d20fc4d0589b21ab")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("encrypt_caid")
        var encryptCaid = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "9f2cddee20b784069c00a358a6996904")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("encrypt_idfa")
        var encryptIdfa = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "5ab4ec44dcf782843d5b4cdc39ed8555")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("ocean_channel")
        var oceanChannel = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "ab228be54469fcc09003521b002be24e")
                if (patchProxy == null) {
                    field = value
                }
            }

        /**
         * The only Boolean, and the only property without a custom setter, so assigning it never
         * goes through PatchProxy. It defaults to false.
         */
        @SerializedName("is_accessible_pre_login")
        var accessiblePreLogin = false

        @SerializedName("res")
        var res = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "e30951ec492c2219575ce94e1693c536")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("did")
        var did = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "0fa1cc6dd083f5b6881643021388b35c")
                if (patchProxy == null) {
                    field = value
                }
            }

        @SerializedName("os_type")
        var osType = ""
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "ea4d97aaeb7224aed274de99a12e8e28")
                if (patchProxy == null) {
                    field = value
                }
            }

        /**
         * Defaults to "{}", an empty JSON object held as text rather than "". This class does not
         * parse it.
         */
        @SerializedName("extra_info")
        var extraInfo = "{}"
            set(value) {
                val patchProxy = PatchProxy.proxy(arrayOf<Any?>(value), this, changeQuickRedirect, false, "59f3b742d7558d4e5b17ae7a8b57b00a")
                if (patchProxy == null) {
                    field = value
                }
            }


        /**
         * String values appear in single quotes, but extraInfo is printed bare so its JSON text
         * reads inline; "{}" shows as extraInfo={}. accessiblePreLogin is printed under the label
         * isAccessiblePreLogin, in quotes, for example 'false'.
         */
        override fun toString(): String {
            val patchProxy = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "d1f001fe01c5ec4a21746dcc2dd5cd98");
            return if (patchProxy != null) patchProxy.result as String else "DeviceInfo(appVersion='$appVersion', deviceModel='$deviceModel', ip='$ip', encryptOaid='$encryptOaid', encryptImei='$encryptImei', encryptAndroidId='$encryptAndroidId', ua='$ua', clickId='$clickId', adChannel='$adChannel', deviceType='$deviceType', encryptCaid='$encryptCaid', encryptIdfa='$encryptIdfa', oceanChannel='$oceanChannel', isAccessiblePreLogin='$accessiblePreLogin', res='$res', did='$did', osType='$osType', extraInfo=$extraInfo)"
        }


        /**
         * DeviceInfo's own hook field, separate from the outer class's. Every PatchProxy call
         * inside DeviceInfo resolves to this one.
         */
        companion object {
            @JvmField
            var changeQuickRedirect: ChangeQuickRedirect? = null
        }
    }

    /**
     * Hook for the outer class, used by its toString.
     */
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }
}
