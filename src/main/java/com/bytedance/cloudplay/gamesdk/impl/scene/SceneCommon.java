/*
 * Sends requests over the Open websocket channel and handles their acks: a game-extra query, a
 * heartbeat that schedules itself again, coupon notifications, a host-online query with retries,
 * and a version report. The constructor registers a listener, and that listener passes acks for
 * four instruction names to handleAck. handleAck picks a branch from the request's instruction and
 * its func_name. The first CONNECTED state that finds a config reports the version and may start
 * the heartbeat. Game-extra uses one pending callback field, while online queries keep their
 * callbacks by sequence in a concurrent map.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.os.Handler;
import android.text.TextUtils;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.event.ConnectionState;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 通用场景
 */
public class SceneCommon implements Scene {
    private static final String CMD_GET_GAME_EXTRA = "get_game_extra";
    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";

    private static final String CMD_CLOUD_USER_HEARTBEAT = "cloud_user_heartbeat";
    //用于版本埋点
    private static final String CMD_CLOUD_VERSION_REPORT = "cloud_version_report";
    private static final String FUNC_NOTIFY_RECEIVE_COUPON = "notify_receive_coupon";

    public static final String SCENE_NAME = SceneCommon.class.getSimpleName();

    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_INTERVAL = "query_interval";

    private Scene.CallBack<JSONObject> mGetExtraCallBack;

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // Intercepted by MockAdvice
    }

    public SceneCommon() {
        // Field initializers run before this body, including the one for mWsChannelListener
        // declared further down, so the listener registered here is not null.
        WsChannelManager.inst().registerWsChannelListener(mWsChannelListener);
    }

    private void handleAck(final Ack ack) {
        LogUtils.d(SCENE_NAME, ack.toJson());

        final WsChannelCmd req = ack.getReq();
        // The code defaults to -1 when the ack has none, and the double is truncated to int.
        int code = (int) ack.getExtraDouble(KEY_CODE, -1);
        String message = ack.getExtraString(KEY_MESSAGE);

        if (CMD_GET_GAME_EXTRA.equals(req.getInst())) {
            Map<String, Object> extraObj = ack.getExtraObj();
            // The ack's own code and message are taken out of the extra fields and put first.
            extraObj.remove(KEY_CODE);
            extraObj.remove(KEY_MESSAGE);
            callOnGetExtraResult(mGetExtraCallBack, code, message, extraObj);
            // Clearing the field means a later stray ack reaches callOnGetExtraResult with a null
            // callback and is only logged.
            mGetExtraCallBack = null;

        } else if (CMD_CLOUD_USER_HEARTBEAT.equals(req.getInst())) {
            // query_interval is in seconds, so 30 posts heartRunnable after 30000 ms, and that
            // sends the next heartbeat. A missing or zero interval, or a non-zero code, schedules
            // nothing, so the loop stops.
            if (code == 0) {
                int interval = (int) ack.getExtraDouble(KEY_INTERVAL, -1);
                if (interval > 0) {
                    SceneUtils.sMainHandler.postDelayed(heartRunnable, interval * 1000);
                } else {
                    SceneUtils.sMainHandler.removeCallbacks(heartRunnable);
                }
            }
        } else if (CMD_CLOUD_INFO_TRANSMIT.equals(req.getInst()) && FUNC_NOTIFY_RECEIVE_COUPON.equals(req.getCommString(KEY_FUNC_NAME))) {
            MonitorHelper.reportNotifyReceiveCouponResult(code,message);
        } else if (CMD_CLOUD_INFO_TRANSMIT.equals(req.getInst()) && FUNC_QUERY_ONLINE.equals(req.getCommString(KEY_FUNC_NAME))) {
            boolean isOnline;
            if (Result.NOT_ONLINE.code == code) {
                // Both counters default to 5, so a request without them is not retried. Example
                // with detect_max_times 3: acks for times 0, 1 and 2 each resend after the gap,
                // and the ack for times 3 gives false. That is four sends in all.
                final int times = ack.getReq().getExtraInt(EXTRA_QUERY_HOST_ONLINE_TIMES, MAX_QUERY_HOST_ONLINE_TIMES);
                int maxTimes = ack.getReq().getExtraInt(EXTRA_DETECT_MAX_TIMES, MAX_QUERY_HOST_ONLINE_TIMES);
                int gap = ack.getReq().getExtraInt(EXTRA_DETECT_GAP, 1000);
                if (times < maxTimes) {
                    new Handler().postDelayed(() -> {
                        ack.getReq().putExtra(EXTRA_QUERY_HOST_ONLINE_TIMES, times + 1);
                        // The same request object is resent, and the method returns before the
                        // remove below, so the callback stays in callBackMap until a final answer.
                        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, ack.getReq());
                    }, gap);
                    return;
                } else {
                    isOnline = false;
                }
            } else {
                // Every code other than NOT_ONLINE counts as online, error codes included.
                isOnline = true;
            }

            // Removing the entry means a callback fires at most once. The cast is unchecked
            // because the map holds mixed callback types.
            CallBack<Boolean> callBack = (CallBack<Boolean>) callBackMap.remove(ack.getReq().getSeq());
            if (null != callBack) {
                callBack.onResult(isOnline);
            }
        }
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    private void reportSdkVersion(final SdkConfig config) {
        // The config must be an SdkConfigImpl, or this cast throws.
        final SdkConfigImpl sdkConfig = (SdkConfigImpl) config;
        LogUtils.d(SCENE_NAME, "reportSdkVersion");
        final WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_VERSION_REPORT);
        cmd.putComm(sdkConfig.getCommonParams());

        cmd.putExtra("x_play_sdk_version", sdkConfig.getClientXplayVersion());
        cmd.putExtra("app_version", sdkConfig.getClientAppVersion());
        String appIdStr = sdkConfig.getClientAppId();
        if (appIdStr != null) {
            try {
                // A numeric app id is sent as a number and any other text as the string, so "1234"
                // becomes 1234 and "abc" stays "abc". A null id leaves the field out.
                cmd.putExtra("app_id", Integer.parseInt(appIdStr));
            } catch (NumberFormatException e) {
                cmd.putExtra("app_id", appIdStr);
            }
        }
        cmd.putExtra("plugin_version", sdkConfig.getClientPluginVersion());
        cmd.putExtra("device_platform", sdkConfig.getClientDevicePlatform());
        cmd.putExtra("game_sdk_version", ByteCloudGameSdk.inst().getSdkVersionName());

        // The listener accepts acks for this command, but handleAck has no branch for it, so they
        // are only logged.
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    public void getGameExtra(final Scene.CallBack<JSONObject> callBack) {
        final SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();

        // Without a config or token, the callback gets code -1 at once and nothing is sent.
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.getToken())) {
            LogUtils.e(SCENE_NAME, "getExtra: not init sdk");
            callOnGetExtraResult(callBack, -1, "not init sdk", null);
            return;
        }

        // A second call before the ack replaces the pending callback, and the earlier one is never
        // called.
        this.mGetExtraCallBack = callBack;

        final WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_GET_GAME_EXTRA);
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    public void startHeartBeat() {
        // Cancelling first keeps a manual call from leaving a second delayed heartbeat pending.
        // The next beat is scheduled only when this beat's ack comes back.
        SceneUtils.sMainHandler.removeCallbacks(heartRunnable);
        final SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        final WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_USER_HEARTBEAT);
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    private void callOnGetExtraResult(Scene.CallBack<JSONObject> callBack, int code, String message, Map<String, Object> extra) {
        // code and message go in before the extra entries. For acks, handleAck has already removed
        // those keys from extra, so they cannot be overwritten.
        JSONObject result = JsonUtil.make().put(KEY_CODE, code)
                .put(KEY_MESSAGE, message)
                .putAll(extra)
                .build();

        if (null != callBack) {
            // The callback gets the code and message with the extra fields, so a failure shows.
            callBack.onResult(result);
        } else {
            LogUtils.w(SCENE_NAME, "callOnGetExtraResult: callBack is null");
        }
    }

    public void notifyReceiveCoupon() {
        final WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putComm(KEY_FUNC_NAME, FUNC_NOTIFY_RECEIVE_COUPON);
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
        // The sequence links this send to the result reported when its ack reaches handleAck.
        MonitorHelper.reportNotifyReceiveCoupon(cmd.getSeq());
    }

    public void queryHostOnline(CallBack<Boolean> callBack) {
        final WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT);
        final SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        cmd.putComm(KEY_FUNC_NAME, FUNC_QUERY_ONLINE);
        cmd.putExtra(EXTRA_QUERY_HOST_ONLINE_TIMES, 0);
        // The config must be set, since its detect gap and count are read here and drive the
        // retries in handleAck.
        cmd.putExtra(EXTRA_DETECT_GAP, sdkConfig.getNetworkDetectGap());
        cmd.putExtra(EXTRA_DETECT_MAX_TIMES, sdkConfig.getNetworkDetectTimes());
        // The callback is stored before sending, so even a fast ack finds it under this sequence.
        callBackMap.put(cmd.getSeq(), callBack);
        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
    }

    /**
     * Posted on the main handler by the heartbeat ack. Each run sends one heartbeat.
     */
    private Runnable heartRunnable = new Runnable() {
        @Override
        public void run() {
            startHeartBeat();
        }
    };

    private WsChannelListener mWsChannelListener = new WsChannelListener() {

        @Override
        public List<String> listenEvents() {
            return Collections.singletonList(WsChannelRouter.Open.name);
        }

        @Override
        public boolean wantReceiveInst(String inst) {
            String[] instArray = new String[]{
                    CMD_CLOUD_INFO_TRANSMIT,
                    CMD_GET_GAME_EXTRA,
                    CMD_CLOUD_USER_HEARTBEAT,
                    CMD_CLOUD_VERSION_REPORT
            };
            // Acks for any other instruction are not passed to handleAck.
            return Arrays.asList(instArray).contains(inst);
        }

        @Override
        public boolean replyAckBySelf(WsChannelCmd req) {
            return false;
        }

        @Override
        public void onMessageReceiveAck(Ack ack) {
            handleAck(ack);
        }

        @Override
        public void onMessageReceiveCmd(WsChannelCmd cmd) {

        }

        @Override
        public void onWsChannelStateChange(ConnectionState state, int reason, ConnectionState prevState) {
            if (state == ConnectionState.CONNECTED) {
                // If the config is still missing, the method returns before connectCount is
                // incremented. The next CONNECTED state then tries the version report and
                // heartbeat again.
                if (connectCount == 0) {
                    SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
                    if (sdkConfig == null) {
                        return;
                    }
                    reportSdkVersion(sdkConfig);
                    if (sdkConfig.getHeartbeatSwitch()) {
                        SceneCommon scene = SceneUtils.getScene(SceneCommon.class);
                        // The heartbeat is started on the instance that SceneUtils returns, not
                        // necessarily on this one.
                        scene.startHeartBeat();
                    }
                }
                connectCount++;
            }
        }
    };

    /**
     * Counts CONNECTED transitions seen once a config was present. Only the first of them sends
     * the report.
     */
    private int connectCount = 0;

    /**
     * Pending host-online callbacks, keyed by request sequence. Each entry is added in
     * queryHostOnline and removed on a final ack.
     */
    private final Map<String, Scene.CallBack<?>> callBackMap = new ConcurrentHashMap<>();


    private static final String KEY_FUNC_NAME = "func_name";

    public static final String FUNC_QUERY_ONLINE = "query_online";

    private static final String EXTRA_QUERY_HOST_ONLINE_TIMES = "query_times";

    private static final String EXTRA_DETECT_MAX_TIMES = "detect_max_times";

    private static final String EXTRA_DETECT_GAP = "detect_gap";

    /**
     * Default for both the attempt counter and the maximum when a request lacks them.
     */
    private static final int MAX_QUERY_HOST_ONLINE_TIMES = 5;
}
