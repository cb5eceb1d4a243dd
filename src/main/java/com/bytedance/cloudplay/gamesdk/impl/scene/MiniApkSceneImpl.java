/*
 * Stores and fetches a login-state blob through two HTTP endpoints keyed by package name, device
 * id and config type 1. saveData encrypts the bytes with a Base64 public key from the SDK config
 * extras, Base64-encodes the result and posts it without reading the reply. getData asks for the
 * same config type and passes the Base64-decoded "extra" string to the caller's callback. Both
 * methods catch and print exceptions rather than throwing them.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.content.Context;
import android.util.Base64;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.scene.MiniApkScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.api.util.SPUtils;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.bytedance.cloudplay.gamesdk.impl.utils.SecUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MiniApkSceneImpl implements MiniApkScene {
  @Override
  public void saveData(byte[] loginState) {
    try {
      // All three values come from the SDK config's extra bundle, and if any one is empty the
      // early return below skips the upload.
      String publicKey =
        ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("public_key");
      String did =
        ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("mini_apk_did");
      String packageName = ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("mini_apk_package_name");
      if (publicKey.isEmpty() || did.isEmpty() || packageName.isEmpty()) {
        return;
      }
      // The configured key is Base64 text, so it is decoded to raw key bytes first, and the
      // ciphertext is Base64-encoded again for the JSON "extra" field.
      byte[] encryptData = SecUtil.encryptByPublicKey(loginState,
        Base64.decode(publicKey, Base64.DEFAULT));
      String extra = Base64.encodeToString(encryptData, Base64.DEFAULT);
      Map<String, Object> params = new HashMap<>();
      params.put("package_name", packageName);
      params.put("device_id", did);
      // getData sends this same type 1, so both requests address the same kind of config entry.
      params.put("game_config_type", 1);
      params.put("extra", extra);
      NetworkClient.inst().postJsonAsync(Api.getFullUrl("/open/local_game/config/edit"), params, new NetworkClient.CallBack<JsonObject>() {
        @Override
        public Type getType() {
          return new TypeToken<NetworkClient.Body<JsonObject>>() {
          }.getType();
        }

        // The reply is ignored, so the caller gets no success or failure signal from saveData.
        @Override
        public void onResult(NetworkClient.HttpResponse<JsonObject> response) {

        }
      });
    } catch (Exception e) {
      // Any exception, including one from encryption, is only printed, so a failed save goes
      // unnoticed by the caller.
      e.printStackTrace();
    }
  }

  @Override
  public void getData(Scene.CallBack<byte[]> callBack) {
    try {
      Map<String, Object> params = new HashMap<>();
      Context ctx = ByteCloudGameSdk.inst().getAppContext();
      String packageName = ctx.getPackageName();
      params.put("package_name", packageName);
      // This id and the package name come from SPUtils and the app context, while saveData reads
      // both from the config extras, so a read matches a save only when these sources agree.
      params.put("device_id", SPUtils.getMiniApkDid());
      params.put("game_config_type", 1);
      NetworkClient.inst().getAsync(Api.getFullUrl("/open/local_game/config/get"), params,
        new NetworkClient.CallBack<JsonObject>() {
          @Override
          public Type getType() {
            return new TypeToken<NetworkClient.Body<JsonObject>>() {
            }.getType();
          }

          @Override
          public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
            if (response != null && response.isSuccess() && response.getBody() != null) {
              NetworkClient.Body<JsonObject> body = response.getBody();
              int code = body.getCode();
              if (code == 0) {
                // The reply's "result" object is the body's data.
                JsonElement extraElement = body.getData() == null ? null : body.getData().get("extra");
                if (extraElement != null && extraElement.isJsonPrimitive()) {
                  String extra = extraElement.getAsString();
                  // callBack runs with data only for code 0 with a non-empty extra; a failed
                  // request gets null below, and any other reply never calls it.
                  if(!extra.isEmpty()) {
                    // For example, a stored extra of "AQID" decodes to the bytes {1, 2, 3}, which
                    // are passed on as they are.
                    byte[] data = Base64.decode(extra, Base64.DEFAULT);
                    callBack.onResult(data);
                  }
                }
              }
            } else {
              callBack.onResult(null);
            }
          }
        });
    } catch (Exception e) {
      e.printStackTrace();
      // An exception raised before the request is sent gets null, as a failed request does.
      callBack.onResult(null);
    }
  }

  @Override
  public String getSceneName() {
    // SCENE_NAME comes from an implemented interface, not from this class.
    return SCENE_NAME;
  }

  @Override
  public void setSceneListener(Scene.Listener listener) {

  }
}
