/*
 * Gson-mapped reply to a direct payment request: the code and message inherited from BaseResponse
 * sit beside a data object carrying the SDK payment parameter and two order identifiers. Both
 * classes only hold deserialized fields and render them for logging.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.Serializable;

public class CloudGameDirectPayResponse extends BaseResponse implements Serializable {
    /**
     * Hook passed to PatchProxy.proxy; when that call yields a result, toString returns it instead
     * of building its own string.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    @SerializedName("data")
    public DirectPayResponseData data;

    public CloudGameDirectPayResponse() {
    }

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "8a166e4d290aaa0668441122f08a43e6");
        if (result != null) {
            return (String) result.result;
        }
        return "DirectPayResponse{data=" + this.data + ", code=" + this.code + ", message='" + this.message + '\'' + '}';
    }

    public static class DirectPayResponseData {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Gson fills these three String fields from their snake_case JSON names; a missing key
         * leaves its field null.
         */
        @SerializedName("sdk_param")
        public String sdkParam;
        @SerializedName("order_id")
        public String orderId;
        @SerializedName("out_order_id")
        public String outOrderId;

        public DirectPayResponseData() {
        }

        @Override
        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "812a4bb269f0c087cd6efd8ddf9c661c");
            if (result != null) {
                return (String) result.result;
            }
            return "CloudgamingDirectPayResponseData{orderId='" + this.orderId + '\'' + ", outOrderId='" + this.outOrderId + '\'' + ", sdkParam='" + this.sdkParam + '\'' + '}';
        }
    }
}
