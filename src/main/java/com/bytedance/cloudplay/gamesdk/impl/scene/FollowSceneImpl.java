/*
 * Implements the follow scene over a websocket channel: each request builds a command on the Open
 * route with the SDK's common params and sends it, and answers come back through the channel
 * listener methods of this object, which registers itself when built. A check_follow request keeps
 * its callback in a field until its ack arrives. A cloud_follow request reports to the scene
 * listener either at once, on a failing ack code, or later, when a cloud_follow_result command
 * arrives. Each of the three public interface methods first builds a join point and passes through
 * a mock advice method, which, when mocking is on and the interface method carries a scene-type
 * @Mock, may hand the call to a mock scene instead of running the real body.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.FollowScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.mock.MockAdvice;
import com.bytedance.cloudplay.gamesdk.impl.utils.HostUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.cloudplay.gamesdk.mock.Mock;
import com.bytedance.cloudplay.gamesdk.mock.MockCaseManager;
import com.bytedance.cloudplay.gamesdk.mock.MockScene;
import com.bytedance.cloudplay.gamesdk.mock.MockTool;
import com.bytedance.cloudplay.gamesdk.mock.MockType;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.MonitorHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FollowSceneImpl implements FollowScene, WsChannelListener {
    private static final String TAG = "FollowScene";

    /**
     * Listed in wantReceiveInst, but neither handler branches on it, so such messages are logged
     * and otherwise dropped.
     */
    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";
    //cmd
    private static final String CMD_CHECK_FOLLOW = "check_follow";

    /**
     * Sent by followHostUser; its ack only reports failures, while success arrives as a separate
     * cloud_follow_result command.
     */
    private static final String CMD_CLOUD_FOLLOW = "cloud_follow";
    private static final String CMD_CLOUD_FOLLOW_RESULT = "cloud_follow_result";

    private static final String FOLLOW = "follow";


    /**
     * Single slot for the pending check; it is set just before sending and cleared after the ack
     * is handled, so a second check sent before the first ack replaces the first callback.
     */
    private Scene.CallBack<Boolean> checkFollowUserCallback;

    public FollowSceneImpl() {
        // Every new instance starts receiving Open-route messages at once, even before any
        // listener or callback is set.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    private FollowScene.SceneListener mSceneListener;

    public void setSceneListener(SceneListener listener) {
        // The call always passes through setSceneListenerAdvice, which may route it to a mock
        // scene and return without storing the listener.
        JoinPoint joinPoint = Factory.makeJP(setSceneListenerStaticPart, this, this, listener);
        setSceneListenerAdvice(this, listener, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // The cast throws ClassCastException for a listener that is not a
        // FollowScene.SceneListener; a null passes through and clears the stored listener.
        setSceneListener((SceneListener) listener);
    }

    private static final void setSceneListenerBody(FollowSceneImpl followSceneImpl, SceneListener listener, JoinPoint joinPoint) {
        // Runs only when the advice lets the call through; MockAdvice sees the join point before
        // the field is replaced.
        MockAdvice.aspectOf().onSetListener(joinPoint);
        followSceneImpl.mSceneListener = listener;
    }

    @Override
    public void checkFollowHostUser(CallBack<Boolean> callBack) {
        JoinPoint joinPoint = Factory.makeJP(checkFollowHostUserStaticPart, this, this, callBack);
        checkFollowHostUserAdvice(this, callBack, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    private static final void checkFollowHostUserBody(FollowSceneImpl followSceneImpl, CallBack<Boolean> callBack, JoinPoint joinPoint) {
        // Passing a null user id means the request carries no user_id extra.
        followSceneImpl.checkFollowHostUser(null, callBack);
    }

    @Override
    public void followHostUser() {
        JoinPoint joinPoint = Factory.makeJP(followHostUserStaticPart, this, this);
        followHostUserAdvice(this, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    private static final void followHostUserBody(FollowSceneImpl followSceneImpl, JoinPoint joinPoint) {
        // As with the check, a null user id leaves user_id out of the command.
        followSceneImpl.followHostUser(null);
    }


    /**
     * ===================================================================================== start 实现方法
     */
    public void checkFollowHostUser(String userId, Scene.CallBack<Boolean> callBack) {
        MonitorHelper.reportCallApi(getSceneName(), "checkFollowHostUser", MapUtil.of("userId", userId));

        JsonUtil.make().put("user_id", userId).build();

        SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
        // Without a config nothing is sent, and the callback is neither stored nor ever called.
        if (config != null) {
            WsChannelCmd wsChannelCmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CHECK_FOLLOW).putComm(SceneUtils.getCommonParams(config));
            // A null or empty id is left out, so the command then names no particular user.
            if (userId != null && userId.length() > 0) {
                wsChannelCmd.putExtra("user_id", userId);
            }
            // Stored before sendMsg so that an ack handled during or after the send can find it.
            checkFollowUserCallback = callBack;
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, wsChannelCmd);
        } else {
            LogUtils.e(TAG, "not init sdk");
        }
    }

    /**
     * Takes no callback: the outcome reaches mSceneListener through handleChannelAck on a failing
     * code or through handleChannelCmd on cloud_follow_result.
     */
    public void followHostUser(String userId) {
        MonitorHelper.reportCallApi(getSceneName(), "followHostUser", MapUtil.of("userId", userId));

        JsonUtil.make().put("user_id", userId).build();

        SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
        if (config != null) {
            WsChannelCmd wsChannelCmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_FOLLOW).putComm(SceneUtils.getCommonParams(config));
            if (userId != null && userId.length() > 0) {
                wsChannelCmd.putExtra("user_id", userId);
            }

            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, wsChannelCmd);
        } else {
            LogUtils.e(TAG, "not init sdk");
        }
    }

    /**
     * ===================================================================================== end 实现方法
     */

    /**
     * ===================================================================================== start response WsChannelCmd
     */
    private void handleChannelAck(Ack channelAck) {
        LogUtils.i(TAG, "handleChannelAck:" + channelAck.toJson());
        WsChannelCmd req = channelAck.getReq();
        // An ack is matched to its purpose by the inst of the request it answers, not by any inst
        // of its own.
        if (CMD_CHECK_FOLLOW.equals(req.getInst())) {
            boolean isFollow = channelAck.getExtraBoolean("is_followed");
            callCheckFollowUserResult(isFollow);
            // Clearing after the call means a duplicate ack for the same check finds no callback
            // and only logs a warning.
            checkFollowUserCallback = null;
        } else if (CMD_CLOUD_FOLLOW.equals(req.getInst())) {
            // A missing code reads as -1 and so counts as failure; for example, code 0 does
            // nothing here and waits for cloud_follow_result, while code 7 with message "x" gives
            // the listener Result.create(7, "x") and false.
            int code = (int) channelAck.getExtraDouble("code", -1);
            String msg = channelAck.getExtraString("message");
            if (code != 0) {
                callFollowUserResult(Result.create(code, msg), false);
            }
        }
    }

    private void callCheckFollowUserResult(boolean hasFollow) {
        JsonUtil.make().put("is_follow", hasFollow).build();
        if (checkFollowUserCallback != null) {
            checkFollowUserCallback.onResult(hasFollow);
        } else {
            LogUtils.w(TAG, "call checkFollowResult: SceneListener is null!");
        }
    }

    private void callFollowUserResult(Result result, boolean isFollow) {
        JsonUtil.make().put("result", result.toString()).put("is_follow", isFollow).build();
        // With no listener, the result is dropped after a warning and is not reported to
        // monitoring.
        if (mSceneListener != null) {
            MonitorHelper.reportCallBackApi(getSceneName(), "onFollowHostUserResult", MapUtil.of("result", result, "isFollow", isFollow));
            mSceneListener.onFollowHostUserResult(result, isFollow);
        } else {
            LogUtils.w(TAG, "call checkFollowResult: SceneListener is null!");
        }
    }

    private void handleChannelCmd(WsChannelCmd channelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:" + channelCmd.toJson());
        if (CMD_CLOUD_FOLLOW_RESULT.equals(channelCmd.getInst())) {
            int code = (int) channelCmd.getExtraDouble("code", -1);
            String msg = channelCmd.getExtraString("message");
            // is_followed decides the outcome: true yields Result.SUCCESS whatever code says;
            // false yields Result.create(code, msg), for example code 0 with is_followed false
            // still gives Result.create(0, msg) and false, and a missing code gives -1.
            boolean isFollow = channelCmd.getExtraBoolean("is_followed");
            callFollowUserResult(isFollow ? Result.SUCCESS : Result.create(code, msg), isFollow);
        }
    }

    /**
     * ===================================================================================== end response WsChannelCmd
     */

    /**
     * ===================================================================================== start 长链回调
     */
    @Override
    public List<String> listenEvents() {
        // Only the Open route is subscribed, the same route every request here is sent on.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd wsChannelCmd) {
        // Returns false for every command, whatever its inst.
        return false;
    }

    @Override
    public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {

    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
        handleChannelCmd(wsChannelCmd);
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        // The ack is handled first, then any response it carries is treated like a pushed command,
        // so cloud_follow_result can arrive either way.
        handleChannelAck(ack);
        if (ack.getResp() != null) {
            handleChannelCmd(ack.getResp());
        }
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Accepts exactly these four inst values; any other value, null included, gives false.
        return Arrays.asList(CMD_CLOUD_INFO_TRANSMIT, CMD_CHECK_FOLLOW, CMD_CLOUD_FOLLOW, CMD_CLOUD_FOLLOW_RESULT).contains(inst);
    }

    /**
     * ===================================================================================== end 长链回调
     */
    private static JoinPoint.StaticPart setSceneListenerStaticPart;
    /**
     * Set once by initJoinPoints from the static initializer; makeJP reads these on every public
     * call.
     */
    private static JoinPoint.StaticPart checkFollowHostUserStaticPart;
    private static JoinPoint.StaticPart followHostUserStaticPart;

    // Mock advice: when mocking is on, a @Mock(type = SCENE) on the interface method swaps the call for the mock scene.
    private static final void setSceneListenerAdvice(FollowSceneImpl followSceneImpl, SceneListener listener, JoinPoint thisJoinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        // The mock path runs only with mocking on and HostUtils.isMoMoYu() false; otherwise the
        // call goes straight to the body.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature sig = proceedingJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(sig, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(sig, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    // The method is looked up by name and parameter types on each interface the
                    // runtime class directly implements, because the @Mock annotation sits on the
                    // interface method, not on this class.
                    Class<?>[] interfaces = proceedingJoinPoint.getTarget().getClass().getInterfaces();
                    for (Class<?> anInterface : interfaces) {
                        try {
                            Mock mock = anInterface.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                        "mock " + proceedingJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                            "mock fail, mock scene cases is null");
                                    // A matching mock without a mock scene ends the call here, so
                                    // the listener is not stored.
                                    return;
                                }
                                MockTool.inst().setMockScene(mockScene);
                                MockTool.inst().expand();
                                // The mock scene is installed and expanded in place of storing the
                                // listener.
                                return;
                            }
                        } catch (NoSuchMethodException e) {
                            // this interface does not declare the method
                        }
                    }
                }
            } catch (Throwable e) {
                // Any lookup error is logged and the real body still runs.
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                        "mock fail", e);
            }
        }
        setSceneListenerBody(followSceneImpl, listener, proceedingJoinPoint);
    }

    private static final void checkFollowHostUserAdvice(FollowSceneImpl followSceneImpl, CallBack<Boolean> callBack, JoinPoint thisJoinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature sig = proceedingJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(sig, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(sig, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    Class<?>[] interfaces = proceedingJoinPoint.getTarget().getClass().getInterfaces();
                    for (Class<?> anInterface : interfaces) {
                        try {
                            Mock mock = anInterface.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                        "mock " + proceedingJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                            "mock fail, mock scene cases is null");
                                    // Here the call ends without sending a request, and the
                                    // callback is neither stored nor called.
                                    return;
                                }
                                MockTool.inst().setMockScene(mockScene);
                                MockTool.inst().expand();
                                // With a mock scene in place, no check_follow request goes out and
                                // the callback is not stored.
                                return;
                            }
                        } catch (NoSuchMethodException e) {
                            // this interface does not declare the method
                        }
                    }
                }
            } catch (Throwable e) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                        "mock fail", e);
            }
        }
        checkFollowHostUserBody(followSceneImpl, callBack, proceedingJoinPoint);
    }

    /**
     * Same mock handling. A matched mock with a mock scene means no cloud_follow request is sent.
     */
    private static final void followHostUserAdvice(FollowSceneImpl followSceneImpl, JoinPoint thisJoinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature sig = proceedingJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(sig, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(sig, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    Class<?>[] interfaces = proceedingJoinPoint.getTarget().getClass().getInterfaces();
                    for (Class<?> anInterface : interfaces) {
                        try {
                            Mock mock = anInterface.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                        "mock " + proceedingJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                            "mock fail, mock scene cases is null");
                                    // Without a mock scene the real follow request is sent.
                                    break;
                                }
                                MockTool.inst().setMockScene(mockScene);
                                MockTool.inst().expand();
                                // Only this path skips the cloud_follow request.
                                return;
                            }
                        } catch (NoSuchMethodException e) {
                            // this interface does not declare the method
                        }
                    }
                }
            } catch (Throwable e) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                        "mock fail", e);
            }
        }
        // Reached when mocking is off, no interface method has a scene-type @Mock, a lookup fails,
        // or no mock scene was found.
        followHostUserBody(followSceneImpl, proceedingJoinPoint);
    }

    static {
        // The static parts must be built before any public method runs, because each call passes
        // them to makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Each static part describes one public method as a method execution by name, declaring
        // type, parameter type and name, and void return type.
        Factory factory = new Factory("FollowSceneImpl.java", FollowSceneImpl.class);
        setSceneListenerStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.FollowSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.FollowScene$SceneListener", "listener", "", "void"), 49);
        checkFollowHostUserStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkFollowHostUser", "com.bytedance.cloudplay.gamesdk.impl.scene.FollowSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.Scene$CallBack", "callBack", "", "void"), 54);
        followHostUserStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "followHostUser", "com.bytedance.cloudplay.gamesdk.impl.scene.FollowSceneImpl", "", "", "", "void"), 59);
    }
}
