/*
 * Sends a "join group" request over the shared WebSocket channel and turns the server's replies
 * into a single join-result callback on a registered listener. joinGroup and setSceneListener each
 * build an AspectJ join point and pass through an advice step. That step may hand the call to a
 * configured mock scene; otherwise it runs the real body. The instance registers itself with
 * WsChannelManager on construction and accepts only the join command and join-result instructions.
 * Replies arrive either as an ack to the join command or as a separate result command, and both
 * reach the listener through callbackJoinGroupResult. A listener must be set before a reply
 * arrives, because replies with no listener are dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.GroupScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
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

import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import jaldalix.optional.cloudgame.MonitorHelper;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the public GroupScene API and as a channel listener, so outgoing requests and
 * incoming replies are handled by the same instance and share mSceneListener.
 */
public class GroupSceneImpl implements GroupScene, WsChannelListener {
    /**
     * Every method with a PatchProxy.proxy guard passes this field. When the proxy returns
     * non-null, a void method returns at once, and a value-returning method returns proxy.result
     * instead of running its own logic.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Instruction sent by joinGroupBody; an ack whose request carries it is handled in
     * handleChannelAck.
     */
    private static final String CMD_JOIN_GROUP = "cloud_join_group";
    /**
     * Instruction of the server-pushed command that carries the final join outcome, handled in
     * handleChannelCmd.
     */
    private static final String CMD_JOIN_GROUP_RESULT = "cloud_join_group_result";
    private static final String TAG = "GroupScene";

    /**
     * Built once by the static initializer and reused for every call, so each call only creates a
     * fresh JoinPoint from these.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        ajc$initJoinPoints();
    }

    private static void ajc$initJoinPoints() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "c95fdabfc2e73972c1d81b082802f7b9") != null) {
            return;
        }
        Factory factory = new Factory("GroupSceneImpl.java", GroupSceneImpl.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "joinGroup", "com.bytedance.cloudplay.gamesdk.impl.scene.GroupSceneImpl", "", "", "", "void"), 41);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.GroupSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.GroupScene$SceneListener", "listener", "", "void"), 57);
    }

    /**
     * The advice gets the same join point twice: once as JoinPoint and once cast to
     * ProceedingJoinPoint, whose signature and target it inspects.
     */
    @Override
    public void joinGroup() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "802a826e0765e088635a88a28626ad27") != null) {
            return;
        }
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        joinGroupAdvice(this, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * The overload that does the work. The Scene.Listener overload funnels into it, so both paths
     * hit the same mock check before the field is assigned.
     */
    public void setSceneListener(SceneListener sceneListener) {
        if (PatchProxy.proxy(new Object[]{sceneListener}, this, changeQuickRedirect, false, "284d143587c9a60097aa9f7abe8c8dd7") != null) {
            return;
        }
        SceneListener wrappedSceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener, SceneListener.class, "jaldalix.plugin.cloudgame");
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, wrappedSceneListener);
        setSceneListenerAdvice(this, wrappedSceneListener, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Narrows the generic listener to GroupScene's SceneListener and delegates, so callers holding
     * only a Scene.Listener still get join results.
     */
    @Override
    public void setSceneListener(Scene.Listener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "c1859845d0bb8aa616f5979b04c12b97") != null) {
            return;
        }
        setSceneListener((SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener, Scene.Listener.class, "jaldalix.plugin.cloudgame"), SceneListener.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Registration happens in the constructor, so every instance starts receiving channel messages
     * as soon as it exists, even before a listener is set.
     */
    public GroupSceneImpl() {
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    /**
     * Runs only when setSceneListenerAdvice finds no applicable mock. It notifies MockAdvice of
     * the listener and then stores it. A later call replaces the previous listener.
     */
    private static final void setSceneListenerBody(GroupSceneImpl groupSceneImpl, SceneListener sceneListener, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{groupSceneImpl, sceneListener, joinPoint}, null, changeQuickRedirect, true, "29c73dba1561a6db0813377afd85dad1") != null) {
            return;
        }
        SceneListener wrappedSceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener, SceneListener.class, "jaldalix.plugin.cloudgame");
        JoinPoint wrappedJoinPoint = (JoinPoint) ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        MockAdvice.aspectOf().onSetListener(wrappedJoinPoint);
        groupSceneImpl.mSceneListener = wrappedSceneListener;
    }

    /**
     * The real join path. It reports the API call for monitoring, then sends the join command on
     * the Open router with the common parameters from the SDK config. Calls that a mock scene
     * intercepts are not reported here.
     */
    private static final void joinGroupBody(GroupSceneImpl groupSceneImpl, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{groupSceneImpl, joinPoint}, null, changeQuickRedirect, true, "799457b8d435f5c2313a971128fdca13") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        MonitorHelper.reportCallApi(groupSceneImpl.getSceneName(), "joinGroup", null);
        WsChannelRouter wsChannelRouter = WsChannelRouter.Open;
        // The router name is written into the command and the same router is passed to sendMsg, so
        // the request travels on the route that listenEvents subscribes to.
        WsChannelCmd cmd = WsChannelCmd.create(wsChannelRouter.name, CMD_JOIN_GROUP);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        // Nothing is returned here. The outcome comes back later through onMessageReceiveAck or
        // onMessageReceiveCmd and ends up in callbackJoinGroupResult.
        WsChannelManager.inst().sendMsg(wsChannelRouter, cmd);
    }

    private static final void joinGroupAdvice(GroupSceneImpl groupSceneImpl, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (PatchProxy.proxy(new Object[]{groupSceneImpl, joinPoint, mockAdvice, proceedingJoinPoint}, null, changeQuickRedirect, true, "38ede70a6ea786cbea8c961fe975c995") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedProceedingJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");
        // Mocking applies only when it is enabled and HostUtils.isMoMoYu() is false. A matching
        // @Mock of type SCENE with a mock scene of its name ends the call here, so no join request
        // is sent. Without one, or on any exception (logged), the real call runs.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = wrappedProceedingJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(signature, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(signature, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    // a @Mock scene annotation on the interface method replaces the real call
                    for (Class<?> cls : wrappedProceedingJoinPoint.getTarget().getClass().getInterfaces()) {
                        try {
                            Mock mock = (Mock) ZeusTransformUtils.preCheckCast(cls.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + wrappedProceedingJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene != null) {
                                    MockTool.inst().setMockScene(mockScene);
                                    MockTool.inst().expand();
                                    return;
                                } else {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                    break;
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // this interface does not declare the method
                        }
                    }
                }
            } catch (Throwable th) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", th);
            }
        }
        // This is reached when mocking is off, when no interface declares a SCENE mock for the
        // method, when no mock scene has its name, or when the mock lookup threw.
        joinGroupBody(groupSceneImpl, wrappedProceedingJoinPoint);
    }

    /**
     * Same mock lookup as joinGroupAdvice, but when a SCENE mock annotation matches, both branches
     * return. In either case the listener is not stored. Only when no annotation matches, mocking
     * is off, or the lookup throws does setSceneListenerBody run.
     */
    private static final void setSceneListenerAdvice(GroupSceneImpl groupSceneImpl, SceneListener sceneListener, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (PatchProxy.proxy(new Object[]{groupSceneImpl, sceneListener, joinPoint, mockAdvice, proceedingJoinPoint}, null, changeQuickRedirect, true, "62896c211aa446d9d831092a1306e820") != null) {
            return;
        }
        SceneListener wrappedSceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener, SceneListener.class, "jaldalix.plugin.cloudgame");
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedProceedingJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");
        // The mock path requires mocking to be enabled and HostUtils.isMoMoYu() to be false. The
        // enable flag is checked again per annotation below.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = wrappedProceedingJoinPoint.getSignature();
                if (ZeusTransformUtils.instanceOf(signature, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(signature, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    // a @Mock scene annotation on the interface method replaces the real call
                    for (Class<?> cls : wrappedProceedingJoinPoint.getTarget().getClass().getInterfaces()) {
                        try {
                            Mock mock = (Mock) ZeusTransformUtils.preCheckCast(cls.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + wrappedProceedingJoinPoint.getSignature().getName());
                                MockScene mockScene = MockCaseManager.inst().getMockScene(mock.name());
                                if (mockScene != null) {
                                    MockTool.inst().setMockScene(mockScene);
                                    MockTool.inst().expand();
                                    // A found mock scene is installed and expanded in MockTool
                                    // instead of storing the listener.
                                    return;
                                } else {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                    // Unlike joinGroupAdvice, which breaks and falls through to
                                    // the real call, a missing mock scene here also ends the call
                                    // without storing the listener.
                                    return;
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            // this interface does not declare the method
                        }
                    }
                }
            } catch (Throwable th) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", th);
            }
        }
        // Reached when mocking is off, no interface carries a SCENE mock for this method, or the
        // lookup threw and was logged.
        setSceneListenerBody(groupSceneImpl, wrappedSceneListener, wrappedProceedingJoinPoint);
    }

    /**
     * Subscribes to the Open router only, which is the same router the join request is sent on.
     */
    @Override
    public List<String> listenEvents() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "880c02415946428a376d5382cda08ae6");
        return proxy != null ? (List) proxy.result : Collections.singletonList(WsChannelRouter.Open.name);
    }

    /**
     * Connection state changes are ignored, so a connection change does not by itself trigger a
     * join callback from this class.
     */
    @Override
    public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
    }

    /**
     * Logs the full command as JSON before dispatch. Filtering by instruction has already happened
     * through wantReceiveInst.
     */
    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
        if (PatchProxy.proxy(new Object[]{wsChannelCmd}, this, changeQuickRedirect, false, "286c9e147ba00530ca8664a5f8d52b07") != null) {
            return;
        }
        LogUtils.i(TAG, "handleChannelCmd:" + wsChannelCmd.toJson());
        handleChannelCmd(wsChannelCmd);
    }

    /**
     * Only cloud_join_group_result is acted on; any other instruction that reaches here is
     * ignored.
     */
    private void handleChannelCmd(WsChannelCmd wsChannelCmd) {
        if (PatchProxy.proxy(new Object[]{wsChannelCmd}, this, changeQuickRedirect, false, "b14ba0f7e2d502e721a310fc0a9211da") != null) {
            return;
        }
        if (CMD_JOIN_GROUP_RESULT.equals(wsChannelCmd.getInst())) {
            // The code is read as a double and truncated to int. For example, 0.0 becomes 0 and
            // 3.9 becomes 3. If "code" is absent, the default -1.0 gives -1.
            callbackJoinGroupResult((int) wsChannelCmd.getExtraDouble("code", -1.0d), wsChannelCmd.getExtraString("message"));
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "4286ea8fb2ae8a49a9f4d9db8542eb65") != null) {
            return;
        }
        LogUtils.i(TAG, "handleChannelAck:" + ack.toJson());
        handleChannelAck(ack);
    }

    /**
     * Returns false for every command, whatever its content.
     */
    @Override
    public boolean replyAckBySelf(WsChannelCmd wsChannelCmd) {
        return false;
    }

    /**
     * Matches the ack by the instruction of the request it answers. This ties it to the command
     * sent by joinGroupBody, not to the ack's own content.
     */
    private void handleChannelAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "3c85a9f1f54c5e1c55e11b4578975346") != null) {
            return;
        }
        if (CMD_JOIN_GROUP.equals(ack.getReq().getInst())) {
            // A missing code defaults to -1, which is non-zero and therefore reported as a failure
            // below.
            int code = (int) ack.getExtraDouble("code", -1.0d);
            String message = ack.getExtraString("message");
            // A zero code in the ack produces no callback. In that case the result is expected
            // from the cloud_join_group_result command, so a successful join is reported once
            // rather than twice.
            if (code != 0) {
                callbackJoinGroupResult(code, message);
            }
        }
    }

    /**
     * Both reply paths end here. A non-zero ack code and a result command produce the same kind of
     * Result object.
     */
    private void callbackJoinGroupResult(int code, String message) {
        if (PatchProxy.proxy(new Object[]{new Integer(code), message}, this, changeQuickRedirect, false, "85d774663cb632d15c92b7adf579081d") != null) {
            return;
        }
        // With no listener the result is dropped, not queued, so a listener set afterward never
        // sees it.
        if (this.mSceneListener != null) {
            Result result = Result.create(code, message);
            // The monitoring report is made only when a listener exists, and it happens before the
            // listener is invoked.
            MonitorHelper.reportCallBackApi(getSceneName(), "callbackJoinGroupResult", MapUtil.of("result", result));
            this.mSceneListener.onJoinResult(result);
        }
    }

    /**
     * Written only by setSceneListenerBody and read only by callbackJoinGroupResult. It holds at
     * most one listener at a time.
     */
    private SceneListener mSceneListener;

    @Override
    public boolean wantReceiveInst(String inst) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inst}, this, changeQuickRedirect, false, "c0d771db206b78e2de2275c1e3f8ab69");
        // The check uses equals against the two instruction strings. For example,
        // "cloud_join_group_result" returns true, while any other string, or null, returns false.
        return proxy != null ? ((Boolean) proxy.result).booleanValue() : Arrays.asList(CMD_JOIN_GROUP, CMD_JOIN_GROUP_RESULT).contains(inst);
    }
}
