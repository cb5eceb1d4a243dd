/*
 * Handles the cloud-game info response. When the request succeeded with body code 0 and the data
 * names a mini APK package that is installed on the device, it posts to the main thread and shows
 * a CloudPopupWindow for that package at the center of the stored context. getType tells the
 * network client to read the body as Body<JsonObject>. Each method returns early, or returns the
 * patched value, when PatchProxy.proxy gives a non-null result.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.bytedance.cloudplay.gamesdk.impl.utils.PackageUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.Type;
import java.util.Optional;

public final class CloudGameInfoCallback implements NetworkClient.CallBack<JsonObject> {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Context captured at construction; showDialog later hands it to showAtCenter as the hosting
     * Activity.
     */
    final Context context;

    CloudGameInfoCallback(Context context) {
        this.context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
        if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, "9bb5d0c3ac639d6852ec809dbe053d8d") != null) {
            return;
        }
        // Failed responses and nonzero body codes are dropped silently; nothing is retried or
        // shown.
        if (response.isSuccess()) {
            NetworkClient.Body<JsonObject> body = response.getBody();
            if (body.getCode() == 0) {
                // Missing data or a missing or null mini_apk_package_name field empties the
                // Optional, so nothing is shown.
                Optional.ofNullable((JsonObject) ZeusTransformUtils.preCheckCast(body.getData(), JsonObject.class, "jaldalix.plugin.cloudgame")).map((data) -> {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{data}, null, changeQuickRedirect, true, "faa5f57023459a7b883478aaf28b8fce");
                    if (result != null) {
                        return (JsonElement) result.result;
                    }
                    return data.get("mini_apk_package_name");
                }).filter((name) -> !name.isJsonNull()).map(JsonElement::getAsString).ifPresent((pkgName) -> {
                    showDialogIfInstalled(this.context, pkgName);
                });
            }
        }

    }

    /**
     * Checks with PackageUtil whether pkgName is installed, and only then schedules showDialog; a
     * package that isn't installed shows nothing.
     */
    private static void showDialogIfInstalled(Context context, String pkgName) {
        if (PatchProxy.proxy(new Object[]{context, pkgName}, null, changeQuickRedirect, true, "47f37b971acba2ce5688563bfaa1a640") != null) {
            return;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (PackageUtil.isExist(wrappedContext, pkgName)) {
            try {
                (new Handler(Looper.getMainLooper())).post(() -> {
                    showDialog(wrappedContext, pkgName);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private static void showDialog(Context context, String pkgName) {
        if (PatchProxy.proxy(new Object[]{context, pkgName}, null, changeQuickRedirect, true, "255a8198361f9b4bac8b50bd513a13a2") != null) {
            return;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // A new CloudPopupWindow is built for the package on every call; none is kept or reused.
        CloudPopupWindow popup = new CloudPopupWindow(wrappedContext, pkgName);
        popup.showAtCenter((Activity) ZeusTransformUtils.preCheckCast(wrappedContext, Activity.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public Type getType() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "940a2239b4160648bd6c49a31010c543");
        if (result != null) {
            return (Type) result.result;
        }
        // The anonymous TypeToken subclass keeps the generic argument that erasure would drop, so
        // the body is read as Body<JsonObject> rather than a raw Body.
        return (new TypeToken<NetworkClient.Body<JsonObject>>() {
        }).getType();
    }
}
