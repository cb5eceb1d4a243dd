/*
 * Sends a download request over the WebSocket channel's Open route and reports the outcome to a
 * single registered listener. push and setSceneListener each build an AspectJ join point and pass
 * it to an advice method. When mocking is enabled and HostUtils.isMoMoYu() is false, that advice
 * may hand a matching mock case to MockTool instead of running the real body. The constructor
 * registers the instance with WsChannelManager; inbound commands and acks whose instruction passes
 * wantReceiveInst come back through onMessageReceiveCmd and onMessageReceiveAck. Both paths end in
 * callSendDownloadRequestResult, so setSceneListener must have run before any result can reach a
 * caller.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.PushScene;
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

import jaldalix.optional.cloudgame.JsonUtils;
import jaldalix.optional.cloudgame.MonitorHelper;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.aspectj.lang.reflect.MethodSignature;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

/**
 * Implements PushScene for callers and WsChannelListener for the channel manager; mListener is the
 * only instance state shared between those two sides.
 */
public class PushSceneImpl implements PushScene, WsChannelListener {
    /**
     * Used for this class's own logs (channel state changes, the uninitialised-SDK case), while
     * result logs use the interface's SCENE_NAME.
     */
    public static final String TAG = "PushScene";
    /**
     * Instruction sent by pushBody and matched again on the returning ack; it must stay equal in
     * both places and in wantReceiveInst.
     */
    private static final String INST_CLOUD_DOWNLOAD_APP = "cloud_download_app";
    /**
     * Instruction of an inbound command that onMessageReceiveCmd treats as confirmation: its
     * params extra is parsed back into a DownloadRequest and reported with Result.SUCCESS.
     * wantReceiveInst accepts it alongside INST_CLOUD_DOWNLOAD_APP.
     */
    private static final String INST_LOCAL_RECEIVED_DOWNLOAD_APP = "local_received_download_app";
    /**
     * Static join point parts, filled once by initJoinPoints from the static initializer and then
     * reused by every call.
     */
    private static JoinPoint.StaticPart joinPointSetSceneListener;
    private static JoinPoint.StaticPart joinPointPush;
    /**
     * Passed to each PatchProxy.proxy call below; a method making that call returns early, or
     * returns proxy.result, whenever the call yields non-null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Builds the static join point parts used by push and setSceneListener. It must run before
     * either method is called, since makeJP reads these fields.
     */
    private static void initJoinPoints() {
        // A non-null result here skips the setup, leaving both static join point parts null.
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "06c20e02c0b4d09f614bf45d6ee606e0") != null) {
            return;
        }
        // The factory is keyed by source file name and class; each makeSJP call records a
        // "method-execution" kind, modifier "1", declaring type, parameter type and name, and a
        // void return.
        Factory factory = new Factory("PushSceneImpl.java", PushSceneImpl.class);

        // 标记 setSceneListener 方法入口
        joinPointSetSceneListener = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.PushSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.PushScene$SceneListener", "listener", "", "void"), 46);

        // 标记 push 方法入口
        joinPointPush = factory.makeSJP("method-execution", factory.makeMethodSig("1", "push", "com.bytedance.cloudplay.gamesdk.impl.scene.PushSceneImpl", "com.bytedance.cloudplay.gamesdk.api.model.DownloadRequest", "request", "", "void"), 97);
    }

    static {
        // Runs once when the class loads, before any instance can call push or setSceneListener.
        initJoinPoints();
    }

    @Override
    public void push(final DownloadRequest request) {
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "868264f6f7a3421d73267fd59548b0a7") != null) {
            return;
        }
        {
            // Every push goes through pushAdvice; pushBody runs only when the mock check does not
            // intercept.
            JoinPoint joinPoint = Factory.makeJP(joinPointPush, this, this, request);
            // The same joinPoint is passed twice, once plainly and once cast to
            // ProceedingJoinPoint, and the advice decides whether pushBody runs.
            pushAdvice(this, request, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
        }
    }

    /**
     * The Scene.Listener overload below casts and delegates here, so both overloads end in
     * setSceneListenerBody.
     */
    public void setSceneListener(SceneListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "3a7b3e929fd3bdc9f8026b1eed699be8") != null) {
            return;
        }
        // The wrapped listener, not the raw argument, becomes the join point's argument and is
        // what the advice passes on to setSceneListenerBody.
        SceneListener wrappedListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(listener, SceneListener.class, "jaldalix.plugin.cloudgame");
        {
            JoinPoint joinPoint = Factory.makeJP(joinPointSetSceneListener, this, this, wrappedListener);
            setSceneListenerAdvice(this, wrappedListener, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
        }
    }

    @Override
    public void setSceneListener(final Listener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "180e9ea9e651cdfbe62ecb7807487e36") != null) {
            return;
        }
        // The Scene.Listener overload is wrapped, cast, and routed through the overload above, so
        // it also passes the mock advice.
        setSceneListener((SceneListener) ZeusTransformUtils.preCheckCast((Scene.Listener) ZeusTransformUtils.wrapperContextForParams(listener, Scene.Listener.class, "jaldalix.plugin.cloudgame"), SceneListener.class, "jaldalix.plugin.cloudgame"));
    }

    /**
     * Single listener slot. Each successful setSceneListener replaces it; while it is null,
     * callSendDownloadRequestResult only logs a warning.
     */
    private SceneListener mListener;

    /**
     * Registration happens in the constructor, so every new instance is added to the shared
     * manager and can receive channel callbacks from then on.
     */
    public PushSceneImpl() {
        WsChannelManager.inst()
                .registerWsChannelListener(this);
    }

    // 由 MockAdvice 织入的环绕通知: 开启 mock 时拦截 push 调用
    private static final void pushAdvice(PushSceneImpl pushSceneImpl, final DownloadRequest request, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (PatchProxy.proxy(new Object[]{pushSceneImpl, request, joinPoint, mockAdvice, proceedingJoinPoint}, null, changeQuickRedirect, true, "742d56fb7e49d8ea60ceda0127156fd2") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedProceedingJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");

        // Fast path: with mocking off, or when isMoMoYu returns true, the real body runs without
        // any reflection.
        if (!MockTool.inst()
                .isMockEnable() || HostUtils.isMoMoYu()) {
            pushBody(pushSceneImpl, request, wrappedProceedingJoinPoint);
            return;
        }
        try {
            // The @Mock annotation is read from the interface method, not from this class. For
            // example, push(DownloadRequest) is found on PushScene, while WsChannelListener throws
            // NoSuchMethodException, which is swallowed so the loop continues.
            Signature sig = wrappedProceedingJoinPoint.getSignature();
            if (ZeusTransformUtils.instanceOf(sig, MethodSignature.class)) {
                MethodSignature methodSignature = (MethodSignature) ZeusTransformUtils.preCheckCast(sig, MethodSignature.class, "jaldalix.plugin.cloudgame");
                Method method = methodSignature.getMethod();
                for (Class<?> mockApi : wrappedProceedingJoinPoint.getTarget()
                        .getClass()
                        .getInterfaces()) {
                    try {
                        Mock annotation = (Mock) ZeusTransformUtils.preCheckCast(mockApi.getMethod(method.getName(), method.getParameterTypes())
                                .getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");

                        // 如果开启了 mock, 不执行 push 业务逻辑
                        if (annotation != null && annotation.type() == MockType.SCENE && MockTool.inst()
                                .isMockEnable()) {
                            DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + wrappedProceedingJoinPoint.getSignature()
                                    .getName());
                            // The annotation's name is the key into MockCaseManager.
                            final String mockCaseName = annotation.name();
                            MockScene mockScene = MockCaseManager.inst()
                                    .getMockScene(mockCaseName);
                            // Without a mock case the real push runs.
                            if (mockScene == null) {
                                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                // break abandons the remaining interfaces and falls through to the
                                // real pushBody below.
                                break;
                            }
                            // The mock scene is installed and expanded, then the method returns,
                            // so no WebSocket command is built or sent for this push.
                            MockTool.inst()
                                    .setMockScene(mockScene);
                            MockTool.inst()
                                    .expand();
                            return;
                        }
                    } catch (NoSuchMethodException e) {
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any other failure during the reflective lookup is logged, and control continues to
            // the real push.
            DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", throwable);
        }

        // Reached when no interface method carries a SCENE mock, no mock case has its name, or the
        // lookup threw; the request is then sent for real.
        pushBody(pushSceneImpl, request, wrappedProceedingJoinPoint);
    }

    // 由 MockAdvice 织入的环绕通知: 开启 mock 时拦截 setSceneListener 调用
    private static final void setSceneListenerAdvice(final PushSceneImpl pushSceneImpl, final SceneListener listener, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint proceedingJoinPoint) {
        if (PatchProxy.proxy(new Object[]{pushSceneImpl, listener, joinPoint, mockAdvice, proceedingJoinPoint}, null, changeQuickRedirect, true, "c7da89b048225d046e0a9942529313df") != null) {
            return;
        }
        SceneListener wrappedListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(listener, SceneListener.class, "jaldalix.plugin.cloudgame");
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        ProceedingJoinPoint wrappedProceedingJoinPoint = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(proceedingJoinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");

        // Same fast path as pushAdvice: with mocking off, or when isMoMoYu returns true, the
        // listener is stored directly.
        if (!MockTool.inst()
                .isMockEnable() || HostUtils.isMoMoYu()) {
            setSceneListenerBody(pushSceneImpl, wrappedListener, wrappedProceedingJoinPoint);
            return;
        }
        try {
            Signature sig = wrappedProceedingJoinPoint.getSignature();
            if (ZeusTransformUtils.instanceOf(sig, MethodSignature.class)) {
                MethodSignature methodSignature = (MethodSignature) ZeusTransformUtils.preCheckCast(sig, MethodSignature.class, "jaldalix.plugin.cloudgame");
                Method method = methodSignature.getMethod();
                for (Class<?> mockApi : wrappedProceedingJoinPoint.getTarget()
                        .getClass()
                        .getInterfaces()) {
                    try {
                        Mock annotation = (Mock) ZeusTransformUtils.preCheckCast(mockApi.getMethod(method.getName(), method.getParameterTypes())
                                .getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");

                        // 如果开启了 mock, 不执行 setSceneListener 业务逻辑
                        if (annotation != null && annotation.type() == MockType.SCENE && MockTool.inst()
                                .isMockEnable()) {
                            DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + wrappedProceedingJoinPoint.getSignature()
                                    .getName());
                            final String mockCaseName = annotation.name();
                            MockScene mockScene = MockCaseManager.inst()
                                    .getMockScene(mockCaseName);
                            // Here a missing mock case returns instead of breaking, so
                            // setSceneListenerBody does not run and mListener keeps its previous
                            // value.
                            if (mockScene == null) {
                                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                return;
                            }
                            MockTool.inst()
                                    .setMockScene(mockScene);
                            MockTool.inst()
                                    .expand();
                            // When a mock case is installed, the listener is likewise not stored.
                            return;
                        }
                    } catch (NoSuchMethodException ignored) {
                    }
                }
            }
        } catch (Throwable throwable) {
            DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", throwable);
        }
        // Reached when no interface method carries a SCENE mock, or when the lookup threw; the
        // listener is then stored normally.
        setSceneListenerBody(pushSceneImpl, wrappedListener, wrappedProceedingJoinPoint);
    }

    // setSceneListener 的原始实现
    private static final void setSceneListenerBody(PushSceneImpl pushSceneImpl, PushScene.SceneListener listener, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{pushSceneImpl, listener, joinPoint}, null, changeQuickRedirect, true, "3e3d4ffe3f39f4d3f699fe72316c6a02") != null) {
            return;
        }
        PushScene.SceneListener wrappedListener = (PushScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(listener, PushScene.SceneListener.class, "jaldalix.plugin.cloudgame");
        JoinPoint wrappedJoinPoint = (JoinPoint) ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        // MockAdvice receives the join point, whose argument is the listener, before the field is
        // assigned.
        MockAdvice.aspectOf().onSetListener(wrappedJoinPoint);

        // Plain assignment: a later call overwrites an earlier listener rather than adding to it.
        pushSceneImpl.mListener = wrappedListener;
    }

    @Override
    public List<String> listenEvents() {
        // A non-null proxy result is returned through an unchecked cast in place of the default
        // list.
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "39e6904c3c9f62795a341a413170de89");
        if (proxy != null) {
            return (List) proxy.result;
        }
        // 只接收 open 事件
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        if (PatchProxy.proxy(new Object[]{cmd}, this, changeQuickRedirect, false, "459a12c62ccfaea31c554f2eee135900") != null) {
            return;
        }
        // For inbound commands the instruction is the command's own, whereas acks are matched on
        // the instruction of the request they answer.
        String inst = cmd.getInst();

        if (INST_LOCAL_RECEIVED_DOWNLOAD_APP.equals(inst)) {
            String params = cmd.getExtraString("params");
            // A command without params reports nothing at all, so the listener never hears of that
            // delivery.
            if (params != null) {
                DownloadRequest request = (DownloadRequest) ZeusTransformUtils.preCheckCast(JsonUtils.fromJson(params, DownloadRequest.class), DownloadRequest.class, "jaldalix.plugin.cloudgame");
                // Success is reported for any parsed request; its field values are not checked.
                callSendDownloadRequestResult(Result.SUCCESS, request);
            }
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "7722a04abb332ebf14b59ac77d856eca") != null) {
            return;
        }
        // The instruction comes from the original request carried by the ack, so it equals the
        // INST_CLOUD_DOWNLOAD_APP value pushBody set.
        String inst = ack.getReq()
                .getInst();
        if (INST_CLOUD_DOWNLOAD_APP.equals(inst)) {
            // The code is read as a double with -1.0 as its default and then truncated to int. A
            // missing code gives -1 and counts as a failure, 0.0 gives 0 and produces no callback,
            // and 2.7 becomes 2.
            int code = (int) ack.getExtraDouble("code", -1.0);
            LogUtils.i(SCENE_NAME, ack.getReq()
                    .getInst() + ", ack:" + ack.toJson());
            // 如果 code != 0, 说明 push 失败了
            if (code != 0) {
                // 发送失败时, 回调错误信息
                String message = ack.getExtraString("message");
                // Params come from the original request command, holding the JSON pushBody wrote, so
                // the listener receives a parsed copy of the request. If params is missing the
                // request passed on is null.
                String params = ack.getReq()
                        .getExtraString("params");
                DownloadRequest request = null;
                if (params != null) {
                    request = (DownloadRequest) ZeusTransformUtils.preCheckCast(JsonUtils.fromJson(params, DownloadRequest.class), DownloadRequest.class, "jaldalix.plugin.cloudgame");
                }
                // Only failures are reported from acks; a zero code leaves success to the later
                // local_received_download_app command.
                callSendDownloadRequestResult(Result.create(code, message), request);
            }
        }
    }

    @Override
    public void onWsChannelStateChange(ConnectionState state, int errorCode, ConnectionState oldState) {
        // State changes are only logged; no result is sent to mListener when the channel drops.
        if (PatchProxy.proxy(new Object[]{state, Integer.valueOf(errorCode), oldState}, this, changeQuickRedirect, false, "07cf53f1cbe39381858327b4b585de15") != null) {
            return;
        }
        LogUtils.d(TAG, "call onWsChannelStateChange:" + state + ", " + oldState);
    }

    // 是否解析这个 cmd
    @Override
    public boolean wantReceiveInst(String inst) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{inst}, this, changeQuickRedirect, false, "6a09a78479c04f78db9fc878de53d596");
        // Only the two instructions are accepted, using case-sensitive equals, so a null or any
        // other instruction returns false unless the proxy supplies a result.
        return proxy != null ? ((Boolean) proxy.result).booleanValue() : INST_LOCAL_RECEIVED_DOWNLOAD_APP.equals(inst) || INST_CLOUD_DOWNLOAD_APP.equals(inst);
    }

    @Override
    public String getSceneName() {
        // Unlike most methods here, this one makes no PatchProxy check.
        return SCENE_NAME;
    }

    // push 的原始实现
    private static final void pushBody(PushSceneImpl pushSceneImpl, final DownloadRequest request, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{pushSceneImpl, request, joinPoint}, null, changeQuickRedirect, true, "13211047dbdb64738800f58ea9527460") != null) {
            return;
        }
        ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");

        // The call is reported before the config check, so a push is recorded even when nothing is
        // sent afterwards.
        MonitorHelper.reportCallApi(pushSceneImpl.getSceneName(), "push", MapUtil.of("request", request));

        // The command is addressed to the Open route, the same route listed by listenEvents, and
        // carries the instruction matched later in onMessageReceiveAck.
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, INST_CLOUD_DOWNLOAD_APP);
        SdkConfig config = ByteCloudGameSdk.inst()
                .getSdkConfig();
        // Without an SDK config the push stops after logging, and the listener receives no result
        // for it.
        if (config == null) {
            LogUtils.e(TAG, "sdk not init");
            return;
        }
        cmd.putComm(SceneUtils.getCommonParams(config));
        // request must be non-null, since getDownloadId is called on it here. The full request is
        // serialized into params, which is what onMessageReceiveAck parses back from ack.getReq().
        cmd.putExtra("download_id", request.getDownloadId());
        cmd.putExtra("params", JsonUtils.toJson(request));
        WsChannelManager.inst()
                .sendMsg(WsChannelRouter.Open, cmd);
    }

    /**
     * Shared by both result paths: SUCCESS from an inbound command, and a coded failure from an
     * ack.
     */
    private void callSendDownloadRequestResult(Result result, DownloadRequest request) {
        if (PatchProxy.proxy(new Object[]{result, request}, this, changeQuickRedirect, false, "8cc3b48d42d2353c6056f952b9098d84") != null) {
            return;
        }
        // The result is logged even when no listener is set.
        LogUtils.i(SCENE_NAME, "onSendDownloadRequestResult:" + result + ", " + request);
        if (mListener != null) {
            // The monitor report is made only when a listener exists, and it passes an empty
            // method name.
            MonitorHelper.reportCallBackApi(getSceneName(), "", MapUtil.of("result", result, "request", request));
            mListener.onSendDownloadRequestResult(result, request);
        } else {
            LogUtils.w(SCENE_NAME, "onSendDownloadRequestResult:  Scene Listener is null");
        }
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        // Returns false for every command, without the PatchProxy check that most other overrides
        // make.
        return false;
    }
}
