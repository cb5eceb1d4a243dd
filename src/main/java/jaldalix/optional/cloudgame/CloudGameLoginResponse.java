/*
 * Gson-mapped reply to a cloud game login. It holds a log id and a data object that extends the
 * shared CloudGameLoginData with the passport uid and the SDK open id. The nested class adds
 * accessors and a guarded read of the inherited anti-addiction flag. Both classes render
 * themselves for logs unless a patch supplies the string.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CloudGameLoginResponse extends BaseResponse {
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("data")
    public LoginResponseData data;
    @SerializedName("log_id")
    public String logId;

    public CloudGameLoginResponse() {
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "377060f2367b6c892b6cdd3f4d55af16");
        if (result != null) {
            return (String) result.result;
        }
        return "LoginResponse{logId='" + this.logId + '\'' + ", data=" + this.data + '}';
    }

    public static class LoginResponseData extends CloudGameLoginData {
        public static ChangeQuickRedirect changeQuickRedirect;
        @SerializedName("passport_uid")
        public long passportUid;
        @SerializedName("sdk_open_id")
        public String sdkOpenId;

        public LoginResponseData() {
        }

        public long getPassportUid() {
            return this.passportUid;
        }

        public void setPassportUid(long passportUid) {
            this.passportUid = passportUid;
        }

        public String getSdkOpenId() {
            return this.sdkOpenId;
        }

        public void setSdkOpenId(String sdkOpenId) {
            this.sdkOpenId = sdkOpenId;
        }

        /**
         * Reads the needAntiAddiction flag declared in CloudGameLoginData. If reading it throws,
         * the login is treated as not needing anti-addiction handling.
         */
        public boolean isNeedAntiAddiction() {
            try {
                return super.needAntiAddiction;
            } catch (Throwable e) {
                return false;
            }
        }

        @Override
        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "061bb04921990101cd3d823a28cc6e0d");
            if (result != null) {
                return (String) result.result;
            }
            // Prints the parent's own toString first, then sdkOpenId; passportUid is not part of
            // the text.
            return "InnerCloudGameLoginData{parent=" + super.toString() + "sdkOpenId='" + this.sdkOpenId + '\'' + '}';
        }
    }
}
