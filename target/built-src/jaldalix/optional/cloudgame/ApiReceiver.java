package jaldalix.optional.cloudgame;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述 组件及其接受的服务
 */
public class ApiReceiver implements Parcelable{

    // Robust 热修复入口，补丁存在时由补丁接管方法
    public static ChangeQuickRedirect changeQuickRedirect;

    // 组件
    ComponentName componentName;
    // 接受的服务
    List<AcceptApi> acceptServices;

    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }

    public List<AcceptApi> getAcceptServices() {
        return acceptServices;
    }

    @SuppressWarnings("unchecked")
    public void setAcceptServices(List<AcceptApi> acceptApis) {
        if (PatchProxy.proxy(new Object[]{acceptApis}, this, changeQuickRedirect, false,
                "957329580d643c28443aac352c7982e0") != null) {
            return;
        }
        this.acceptServices = (List<AcceptApi>) ZeusTransformUtils.wrapperContextForParams(acceptApis, List.class,
                "jaldalix.plugin.cloudgame");
    }

    public JSONObject toJson() {
        try {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                    "169202f9ca3eaf5745c25c1c284cbaa6");
            if (result != null) {
                return (JSONObject) result.result;
            }
            JSONObject jsonObject = new JSONObject();
            // Both component keys are written together, and only when a component is set.
            if (componentName != null) {
                jsonObject.put("package_name", componentName.getPackageName());
                jsonObject.put("class_name", componentName.getClassName());
            }

            // A null or empty list leaves out "accept_services". Reading such JSON keeps
            // acceptServices as it was, which is null on a new object.
            if(acceptServices != null && acceptServices.size() > 0) {
                JSONArray acceptArray = new JSONArray();
                for(Object api : acceptServices) {
                    acceptArray.put(((AcceptApi) ZeusTransformUtils.preCheckCast(api, AcceptApi.class,
                            "jaldalix.plugin.cloudgame")).toJson());
                }
                jsonObject.put("accept_services", acceptArray);
            }
            return jsonObject;
        } catch (Throwable t) {
            // Any failure, including JSONException from put, propagates unchanged.
            throw rethrow(t);
        }
    }

    public void readFromJson(JSONObject jsonObject) {
        if (PatchProxy.proxy(new Object[]{jsonObject}, this, changeQuickRedirect, false,
                "11a12b9febeb58581c5ab43bec2502ab") != null) {
            return;
        }
        if (jsonObject == null) {
            return;
        }

        // 组件
        String packageName = jsonObject.optString("package_name");
        String className = jsonObject.optString("class_name");
        // optString gives "" for a missing key, so the component is set only when both names are
        // present. Otherwise the old value stays.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            componentName = new ComponentName(packageName, className);
        }

        // 接受的服务
        JSONArray scanArray = jsonObject.optJSONArray("accept_services");
        if (scanArray != null) {
            // A present array replaces any earlier list. A null or non-object element still adds
            // an entry with 0/0, so [{"service":2},7] gives (2,0) and (0,0).
            acceptServices = new ArrayList<>();
            int len = scanArray.length();
            for (int i = 0; i < len; i++) {
                AcceptApi api = new AcceptApi();
                api.readFromJson(scanArray.optJSONObject(i));
                acceptServices.add(api);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (PatchProxy.proxy(new Object[]{dest, Integer.valueOf(flags)}, this, changeQuickRedirect, false,
                "47ec0173e42ea8d9e92826f35247e2dd") != null) {
            return;
        }
        // The write order must match createFromParcel: the component, then the list. A null list
        // is written as -1 and read back as null.
        dest.writeParcelable(componentName, flags);
        dest.writeTypedList(acceptServices);
    }

    public static final Parcelable.Creator<ApiReceiver> CREATOR = new Creator<ApiReceiver>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public ApiReceiver createFromParcel(Parcel source) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{source}, this, changeQuickRedirect, false,
                    "913a6f4eac64f260d09cf72a33a67b62");
            if (result != null) {
                return (ApiReceiver) result.result;
            }
            ApiReceiver c = new ApiReceiver();
            // This creator's class loader resolves the stored ComponentName, and a null component
            // reads back as null.
            c.componentName = (ComponentName) ZeusTransformUtils.preCheckCast(
                    source.readParcelable(getClass().getClassLoader()), ComponentName.class, "jaldalix.plugin.cloudgame");
            c.acceptServices = source.createTypedArrayList(AcceptApi.CREATOR);
            return c;
        }

        @Override
        public ApiReceiver[] newArray(int size) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(size)}, this, changeQuickRedirect,
                    false, "88314255e51fba9fc11e0ae147917e0b");
            if (result != null) {
                return (ApiReceiver[]) result.result;
            }
            return new ApiReceiver[size];
        }
    };

    // 原样抛出异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
