package jaldalix.optional.cloudgame;

import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

/**
 * @描述 可接受的服务及方法
 */
public class AcceptApi implements Parcelable {
    // Robust 热修复入口，补丁存在时由补丁接管方法
    public static ChangeQuickRedirect changeQuickRedirect;
    // 服务
    int service;
    // 方法
    int method;

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public JSONObject toJson() {
        try {
            // A non-null patch result is returned as is, and the code below is skipped.
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "4502ee0dc91a01bf4f3831998759d291");
            if (result != null) {
                return (JSONObject) result.result;
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("service", service);
            jsonObject.put("method", method);
            return jsonObject;
        } catch (Throwable t) {
            // put throws the checked JSONException, and rethrow lets it escape without a throws
            // clause.
            throw rethrow(t);
        }
    }

    public void readFromJson(JSONObject jsonObject) {
        if (PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false,
                "be08cdea9203eea92163bb9e14a758d5") != null) {
            return;
        }
        // A null object leaves both fields unchanged.
        if (jsonObject == null) {
            return;
        }
        // optInt yields 0 for a missing or non-numeric key, so {"method":3} reads as service 0,
        // method 3.
        service = jsonObject.optInt("service");
        method = jsonObject.optInt("method");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.proxy(new Object[]{dest, Integer.valueOf(flags)}, this, changeQuickRedirect, false,
                "29531d893eb40e3c9ce168f11c051db2") != null) {
            return;
        }
        // The write order must match createFromParcel: service first, then method.
        dest.writeInt(service);
        dest.writeInt(method);
    }

    public static final Parcelable.Creator<AcceptApi> CREATOR = new Creator<AcceptApi>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public AcceptApi createFromParcel(Parcel source) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false,
                    "bdf61379f5fdf7aa09f7e24510e146da");
            if (result != null) {
                return (AcceptApi) result.result;
            }
            AcceptApi c = new AcceptApi();
            c.service = source.readInt();
            c.method = source.readInt();
            return c;
        }

        @Override
        public AcceptApi[] newArray(int size) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(size)}, this, changeQuickRedirect,
                    false, "70d3727c3ebdd4633bed8c52e9a94077");
            if (result != null) {
                return (AcceptApi[]) result.result;
            }
            return new AcceptApi[size];
        }
    };

    // 原样抛出异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original throwable propagates whether it is checked or
        // not. The return type only lets callers write "throw".
        throw (T) thrown;
    }
}
