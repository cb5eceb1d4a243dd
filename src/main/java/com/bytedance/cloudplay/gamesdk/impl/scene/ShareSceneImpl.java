/*
 * Implements the share scene over a websocket channel: share sends a cloud_info_transmit command
 * tagged with func_name share on the Open router, and the outcome reaches the stored SceneListener
 * as a Result. Both share and setSceneListener first pass through a mock advice that, when mock
 * mode is on and the matching interface method carries a SCENE Mock annotation, switches to a mock
 * scene instead of running the real body. Results come back two ways: a failing ack to the sent
 * command is reported at once, while a successful ack waits for a later cloud_info_transmit_result
 * command. The listener lives in mSceneListener, which callbackShareResult reads, and the
 * constructor's registration with WsChannelManager is what lets either path fire.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.api.scene.ShareScene;
import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.impl.mock.MockAdvice;
import com.bytedance.cloudplay.gamesdk.impl.utils.HostUtils;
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.reflect.MethodSignature;
import jaldalix.optional.cloudgame.MonitorHelper;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Serves both as the public ShareScene and as a WsChannelListener, so one instance sends the share
 * command and also receives its ack and its result.
 */
public class ShareSceneImpl implements ShareScene, WsChannelListener {

    public static final String TAG = "ShareScene";

    /**
     * The func_name value share is written into the outgoing command and checked on the ack's
     * request and on the result command, so only share traffic triggers the callback.
     */
    private static final String FUNC_SHARE = "share";
    private static final String KEY_FUNC_NAME = "func_name";

    /**
     * The outgoing instruction and the instruction that carries the final result; wantReceiveInst
     * accepts only these two.
     */
    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";
    private static final String CMD_CLOUD_INFO_TRANSMIT_RESULT = "cloud_info_transmit_result";

    /**
     * Static hook passed to every PatchProxy.proxy call in this class, including the calls in the
     * static methods.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Written only in setSceneListenerBody; while it is null, callbackShareResult drops every
     * result.
     */
    private ShareScene.SceneListener mSceneListener;

    @Override
    public void share() {
        // A non-null PatchProxy.proxy result ends the method here, so the join point and advice
        // below are skipped; most methods in this class open with the same check.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "82bbb861b2eb2fe8f8e8daeb96ae4b3d")
                != null) {
            return;
        }
        // ajc$tjp_0 is filled by the static initializer; the join point records this instance as
        // its target, whose interfaces the advice scans for a Mock annotation.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        // Control continues in shareAdvice, which either switches to a mock scene or calls
        // shareBody to send the command.
        shareAdvice(this, joinPoint, MockAdvice.aspectOf(),
                (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public String getSceneName() {
        // Also serves as the scene label for the monitor reports in shareBody and
        // callbackShareResult.
        return ShareScene.SCENE_NAME;
    }

    /**
     * Wraps the listener, builds a join point from ajc$tjp_1 and hands off to
     * setSceneListenerAdvice; the listener is stored only if the advice goes on to
     * setSceneListenerBody.
     */
    public void setSceneListener(ShareScene.SceneListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false,
                "cad89d3371a07b08282e66d19857e670") != null) {
            return;
        }
        ShareScene.SceneListener wrappedListener = (ShareScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(listener,
                ShareScene.SceneListener.class, "jaldalix.plugin.cloudgame");
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, wrappedListener);
        setSceneListenerAdvice(this, wrappedListener, joinPoint, MockAdvice.aspectOf(),
                (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false,
                "1fb53d25e19cd453220a9b8a7822a7c5") != null) {
            return;
        }
        // Routes the generic listener through the ShareScene.SceneListener overload, so the object
        // passed in must be a ShareScene.SceneListener for the cast to succeed.
        setSceneListener((ShareScene.SceneListener) ZeusTransformUtils.preCheckCast(
                (Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener, Scene.Listener.class, "jaldalix.plugin.cloudgame"),
                ShareScene.SceneListener.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Each constructed instance registers itself, so each one receives channel traffic filtered by
     * listenEvents and wantReceiveInst.
     */
    public ShareSceneImpl() {
        // 收到服务端回包要回调 SceneListener
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public List<String> listenEvents() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "560a59120b6c2a642043ad61d93eebdd");
        if (result != null) {
            return (List<String>) result.result;
        }
        // Subscribes only to the Open router, the same router shareBody sends on.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inst}, this, changeQuickRedirect, false,
                "5f1b516a41c4bf7f2e6b0816169a280b");
        if (result != null) {
            return (Boolean) result.result;
        }
        // Any other instruction, and a null inst, yields false, so unrelated commands never reach
        // the handlers below.
        return Arrays.asList(CMD_CLOUD_INFO_TRANSMIT, CMD_CLOUD_INFO_TRANSMIT_RESULT).contains(inst);
    }

    /**
     * Connection state changes need no handling for share.
     */
    @Override
    public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        if (PatchProxy.proxy(new Object[]{cmd}, this, changeQuickRedirect, false, "70cb33dc5ce0d6b71c89a9e1b14c0ba1")
                != null) {
            return;
        }
        // Logs each command that passed the filters before it is handled.
        LogUtils.i(TAG, "handleChannelCmd:" + cmd.toJson());
        handleChannelCmd(cmd);
    }

    private void handleChannelCmd(WsChannelCmd cmd) {
        if (PatchProxy.proxy(new Object[]{cmd}, this, changeQuickRedirect, false, "71810380e451832087f7569b734b45d9")
                != null) {
            return;
        }
        // Only a result command for func_name share is reported; any other instruction that
        // wantReceiveInst accepted is ignored here.
        if (CMD_CLOUD_INFO_TRANSMIT_RESULT.equals(cmd.getInst()) && FUNC_SHARE.equals(cmd.getCommString(KEY_FUNC_NAME))) {
            // A missing code defaults to -1, and the double is truncated toward zero, so a code of
            // 2.9 becomes 2.
            int code = (int) cmd.getExtraDouble("code", -1);
            String message = cmd.getExtraString("message");
            callbackShareResult(code, message);
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "b2608e89d18ddaaff86d0e36cae197fe")
                != null) {
            return;
        }
        LogUtils.i(TAG, "handleChannelAck:" + ack.toJson());
        handleChannelAck(ack);
    }

    private void handleChannelAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "71260d14c3ca7d2343ff63a531dfcee0")
                != null) {
            return;
        }
        // The ack carries the original request, which is matched by instruction and func_name so
        // that only acks to share commands count.
        WsChannelCmd req = ack.getReq();
        if (CMD_CLOUD_INFO_TRANSMIT.equals(req.getInst()) && FUNC_SHARE.equals(req.getCommString(KEY_FUNC_NAME))) {
            // Example: an ack with code 0 triggers no callback, an ack with code 5 calls back with
            // 5 at once, and an ack without a code reads -1 and is reported as a failure.
            int code = (int) ack.getExtraDouble("code", -1);
            String message = ack.getExtraString("message");
            // 发送失败时，直接回调；发送成功时，等待onMessageReceiveCmd消息回调回调结果
            if (code != 0) {
                callbackShareResult(code, message);
            }
        }
    }

    /**
     * Every share outcome, from the ack or from the result command, ends here; with no listener
     * set, the result is neither monitored nor delivered.
     */
    private void callbackShareResult(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false,
                "9df72c5846b65c4e7c730115aa572f08") != null) {
            return;
        }
        if (mSceneListener != null) {
            Result result = Result.create(code, message);

            // The report is made before the listener runs, so a listener that throws still leaves
            // the monitor entry.
            MonitorHelper.reportCallBackApi(getSceneName(), "onShareResult", MapUtil.of("result", result));
            mSceneListener.onShareResult(result);
        }
    }

    /**
     * Static join point parts for share and setSceneListener, each set once by initJoinPoints.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        // ajc$tjp_0 and ajc$tjp_1 must exist before share or setSceneListener is called, because
        // both pass them to Factory.makeJP.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "adec7bd44b0cc434962fba2462e4a403") != null) {
            return;
        }
        // The Factory ties both parts to this class; each signature gives modifiers, method name,
        // declaring type, parameter types and names, exceptions and return type.
        Factory factory = new Factory("ShareSceneImpl.java", ShareSceneImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "share", "com.bytedance.cloudplay.gamesdk.impl.scene.ShareSceneImpl", "", "", "", "void"), 44);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.ShareSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.ShareScene$SceneListener", "listener", "", "void"), 65);
    }

    // When the interface method carries a SCENE mock, switch to the mock scene instead of running the body.
    private static final void setSceneListenerAdvice(ShareSceneImpl shareSceneImpl, ShareScene.SceneListener listener, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        // If this hook yields a result, setSceneListenerBody is never reached and the listener is
        // not stored.
        if (PatchProxy.proxy(new Object[]{shareSceneImpl, listener, joinPoint, mockAdvice, proceedingJoinPoint}, null,
                changeQuickRedirect, true, "da8d930fb7edd818d27ce2412c07b3ff") != null) {
            return;
        }
        ShareScene.SceneListener wrappedListener = (ShareScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(listener,
                ShareScene.SceneListener.class, "jaldalix.plugin.cloudgame");
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint,
                ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");
        // The mock lookup runs only when mock mode is on and HostUtils.isMoMoYu() is false;
        // otherwise the real body runs directly.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = wrappedJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(signature, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(signature, MethodSignature.class,
                            "jaldalix.plugin.cloudgame")).getMethod();
                    // Only interfaces implemented directly by the target's runtime class are
                    // checked; an interface without a matching method throws NoSuchMethodException
                    // and is skipped.
                    for (Class<?> interfaceClass : wrappedJoinPoint.getTarget().getClass().getInterfaces()) {
                        try {
                            Mock mock = (Mock) ZeusTransformUtils.preCheckCast(interfaceClass.getMethod(method.getName(),
                                    method.getParameterTypes()).getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");
                            // isMockEnable is checked again here together with the SCENE type and
                            // a non-null annotation.
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                        "mock " + wrappedJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                            "mock fail, mock scene cases is null");
                                    // A missing mock scene returns here without reaching
                                    // setSceneListenerBody, so mSceneListener keeps its previous
                                    // value.
                                    return;
                                }
                                // Entering the mock scene stands in for the real call: the method
                                // returns without storing the listener.
                                MockTool.inst().setMockScene(mockScene);
                                MockTool.inst().expand();
                                return;
                            }
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                }
            } catch (Throwable th) {
                // Any failure during the lookup is logged, and the real body still runs below.
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                        "mock fail", th);
            }
        }
        setSceneListenerBody(shareSceneImpl, wrappedListener, wrappedJoinPoint);
    }

    private static final void setSceneListenerBody(ShareSceneImpl shareSceneImpl, ShareScene.SceneListener listener, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{shareSceneImpl, listener, joinPoint}, null, changeQuickRedirect, true,
                "4ac92a746eb57d5ea6b695e945b1833f") != null) {
            return;
        }
        ShareScene.SceneListener wrappedListener = (ShareScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(listener,
                ShareScene.SceneListener.class, "jaldalix.plugin.cloudgame");
        JoinPoint wrappedJoinPoint = (JoinPoint) ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class,
                "jaldalix.plugin.cloudgame");
        // The mock advice is told about the listener before the field is written.
        MockAdvice.aspectOf().onSetListener(wrappedJoinPoint);
        shareSceneImpl.mSceneListener = wrappedListener;
    }

    // When the interface method carries a SCENE mock, switch to the mock scene instead of running the body.
    private static final void shareAdvice(ShareSceneImpl shareSceneImpl, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (PatchProxy.proxy(new Object[]{shareSceneImpl, joinPoint, mockAdvice, proceedingJoinPoint}, null,
                changeQuickRedirect, true, "1f6507f47f7d13f58a73a401a2db7014") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint,
                ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");
        // Uses the same gating as setSceneListenerAdvice: mock mode on and HostUtils.isMoMoYu()
        // false.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = wrappedJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(signature, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(signature, MethodSignature.class,
                            "jaldalix.plugin.cloudgame")).getMethod();
                    for (Class<?> interfaceClass : wrappedJoinPoint.getTarget().getClass().getInterfaces()) {
                        try {
                            Mock mock = (Mock) ZeusTransformUtils.preCheckCast(interfaceClass.getMethod(method.getName(),
                                    method.getParameterTypes()).getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                        "mock " + wrappedJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                                            "mock fail, mock scene cases is null");
                                    // Without a mock scene the real share runs.
                                    break;
                                }
                                // Once a mock scene is set, this method returns before shareBody,
                                // so the share command is not sent for this call.
                                MockTool.inst().setMockScene(mockScene);
                                MockTool.inst().expand();
                                return;
                            }
                        } catch (NoSuchMethodException ignored) {
                        }
                    }
                }
            } catch (Throwable th) {
                // Lookup failures are logged and fall through to shareBody.
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(),
                        "mock fail", th);
            }
        }
        shareBody(shareSceneImpl, wrappedJoinPoint);
    }

    private static final void shareBody(ShareSceneImpl shareSceneImpl, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{shareSceneImpl, joinPoint}, null, changeQuickRedirect, true,
                "991cbb8c8eeaad5fd0b510d4eaa98e8f") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        // The call is reported before the command is built, so a monitor entry exists whatever
        // happens in the send.
        MonitorHelper.reportCallApi(shareSceneImpl.getSceneName(), "share", null);
        LogUtils.d(ShareSceneImpl.TAG, "cloud_share");
        WsChannelRouter router = WsChannelRouter.Open;
        // cloud_info_transmit goes out on the Open router, the only router this listener
        // subscribes to, so its ack comes back through onMessageReceiveAck.
        WsChannelCmd cmd = WsChannelCmd.create(router.name, ShareSceneImpl.CMD_CLOUD_INFO_TRANSMIT);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        // func_name is added after the common params; handleChannelAck reads it back from the
        // ack's request to recognise a share.
        cmd.putComm(ShareSceneImpl.KEY_FUNC_NAME, ShareSceneImpl.FUNC_SHARE);
        // No result comes back from the send itself; the outcome reaches the listener only through
        // the ack and result handlers.
        WsChannelManager.inst().sendMsg(router, cmd);
    }
}
