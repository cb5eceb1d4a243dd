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

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MiniApkSceneImpl implements MiniApkScene {
  @Override
  public void saveData(byte[] loginState) {
    try {
      String publicKey =
        ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("public_key");
      String did =
        ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("mini_apk_did");
      String packageName = ByteCloudGameSdk.inst().getSdkConfig().getExtra().getString("mini_apk_package_name");
      // Uploading stops silently if any of the three config values is empty; nothing is sent and
      // no error is reported.
      if (publicKey.isEmpty() || did.isEmpty() || packageName.isEmpty()) {
        return;
      }
      // The public key is stored Base64-encoded, so it is decoded before encrypting; the
      // ciphertext is Base64-encoded again to travel as a JSON string.
      byte[] encryptData = SecUtil.encryptByPublicKey(loginState,
        Base64.decode(publicKey, Base64.DEFAULT));
      String extra = Base64.encodeToString(encryptData, Base64.DEFAULT);
      Map<String, Object> params = new HashMap<>();
      params.put("package_name", packageName);
      params.put("device_id", did);
      // getData sends the same type value, so both calls address the same stored record.
      params.put("game_config_type", 1);
      params.put("extra", extra);
      // The upload is fire-and-forget: both the result and any failure are ignored.
      NetworkClient.inst().postJsonAsync(Api.getFullUrl("/open/local_game/config/edit"), params, new Callback<JSONObject>() {
        @Override
        public void onResponse(Call call, Response<JSONObject> response) {

        }

        @Override
        public void onFailure(Call call, Throwable t) {

        }
      });
    } catch (Exception e) {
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
      // The device id comes from SPUtils here, while saveData takes it from the SDK config extra.
      params.put("device_id", SPUtils.getMiniApkDid());
      params.put("game_config_type", 1);
      NetworkClient.inst().getAsync(Api.getFullUrl("/open/local_game/config/get"), params,
        new Callback<JSONObject>() {
          @Override
          public void onResponse(Call call, Response<JSONObject> response) {
            if (response != null && response.isSuccessful() && response.body() != null) {
              JSONObject body = response.body();
              try {
                int code = body.getInt("code");
                if (code == 0) {
                  String extra = body.getJSONObject("result").getString("extra");
                  // callBack runs only for code 0 with a non-empty extra; in every other case,
                  // including network failure, it is never called.
                  if(!extra.isEmpty()) {
                    byte[] data = Base64.decode(extra, Base64.DEFAULT);
                    callBack.onResult(data);
                  }
                }
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onFailure(Call call, Throwable t) {

          }
        });
    } catch (Exception e) {
      e.printStackTrace();
      // Only an exception raised before the request is sent reaches this null result.
      callBack.onResult(null);
    }
  }

  @Override
  public String getSceneName() {
    return SCENE_NAME;
  }

  @Override
  public void setSceneListener(Scene.Listener listener) {

  }
}
