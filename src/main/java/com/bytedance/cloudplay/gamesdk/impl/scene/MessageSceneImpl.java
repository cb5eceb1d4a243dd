/*
 * Carries custom text messages between the SDK caller and the cloud side over the shared WebSocket
 * channel. The constructor registers the instance with WsChannelManager, so incoming commands
 * reach onMessageReceiveCmd and acks reach onMessageReceiveAck. sendCloudGameMessage builds a
 * cloud_info_transmit command on the Open route and returns its sequence id, which comes back
 * later as the messageId of onSendResult. Received commands with the same instruction become
 * onReceive calls on the single stored SceneListener. That listener is set through
 * setSceneListener, which first runs mock advice that can install a mock scene instead of storing
 * it. Most methods first ask PatchProxy, and a non-null result replaces the rest of the method
 * body.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.util.ArrayMap;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.MessageScene;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSceneImpl implements MessageScene, WsChannelListener {
    private static final String TAG = "MessageScene";
    /**
     * Key of the extra sub-object that holds the message text; both handlers ignore commands whose
     * sub-object under this key is empty.
     */
    private static final String KEY_CUSTOM_MSG = "custom_msg";
    /**
     * One instruction name used for sending, for filtering received commands in wantReceiveInst
     * and handleMessageCmd, and for matching acks.
     */
    private static final String CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit";

    // Static join point of the setSceneListener execution, used by the mock advice
    private static JoinPoint.StaticPart setSceneListenerPoint;
    /**
     * Static redirect handle passed to every PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Null until setSceneListener stores a listener; while it is null, both callback paths log but
     * deliver nothing.
     */
    private MessageScene.SceneListener mSceneListener;

    /**
     * These are instance fields, not constants; sendCloudGameMessage sends them as the common
     * parameter pair func_name = custom.
     */
    String KEY_FUNC_NAME = "func_name";
    String FUNC_CUSTOM = "custom";

    static {
        // Built once per class load, because setSceneListener creates every join point from this
        // static part.
        initStaticParts();
    }

    private static void initStaticParts() {
        // When PatchProxy returns a result the static part is never built and
        // setSceneListenerPoint stays null.
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "03ffc3af71ed17729b5c45fd7754f68d") != null) {
            return;
        }
        // Describes the execution of setSceneListener, with its parameter type, parameter name and
        // void return, so the mock advice can read the method signature.
        Factory factory = new Factory("MessageSceneImpl.java", MessageSceneImpl.class);
        setSceneListenerPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.MessageSceneImpl",
                        "com.bytedance.cloudplay.gamesdk.api.scene.MessageScene$SceneListener", "listener", "", "void"), 80);
    }

    public MessageSceneImpl() {
        // Each new instance registers itself for channel events here, before any listener is set.
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    /**
     * 发送云游戏消息
     */
    @Override
    public String sendCloudGameMessage(String message) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false,
                "c7fec8c5677cc65655a909af6f7ad8b4");
        if (result != null) {
            return (String) result.result;
        }
        // The call is reported before the config check, so it is recorded even when the method
        // then returns null.
        MonitorHelper.reportCallApi(getSceneName(), "sendCloudGameMessage", MapUtil.of("message", message));
        JsonUtil.make()
                .put("msg", message)
                .build();

        // The command is created before the config check; with no SdkConfig it is dropped, and the
        // caller gets null instead of a sequence id.
        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_INFO_TRANSMIT);
        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        if (sdkConfig == null) {
            LogUtils.e(TAG, "sdk not init");
            return null;
        }

        cmd.putComm(SceneUtils.getCommonParams(sdkConfig));
        cmd.putComm(KEY_FUNC_NAME, FUNC_CUSTOM);

        // Wraps the text as custom_msg = {content: message}; handleMessageAck finds this same
        // sub-object on the echoed request, which is how the ack is tied to this scene.
        Map<String, Object> msg = new ArrayMap<>(3);
        msg.put("content", message);
        cmd.putExtra(KEY_CUSTOM_MSG, msg);

        WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
        // The returned seq lets the caller match results: if it is, for example, "42", the later
        // onSendResult for this send carries messageId "42".
        return cmd.getSeq();
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(SceneListener sceneListener) {
        if (PatchProxy.proxy(new Object[]{sceneListener}, this, changeQuickRedirect, false,
                "11944c8ee4f5665c868bcb9b5fce615f") != null) {
            return;
        }
        // The listener is wrapped for the plugin context before the join point is built, so the
        // advice and the stored field both see the wrapped object.
        sceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener,
                SceneListener.class, "jaldalix.plugin.cloudgame");

        // The join point carries this instance as both this and target, with the listener as its
        // only argument.
        JoinPoint joinPoint = Factory.makeJP(setSceneListenerPoint, this, this, sceneListener);
        setSceneListenerAdvice(this, sceneListener, joinPoint, MockAdvice.aspectOf(), (ProceedingJoinPoint) ZeusTransformUtils.preCheckCast(joinPoint, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame"));
    }

    private static final void setSceneListenerAdvice(MessageSceneImpl target, MessageScene.SceneListener sceneListener, JoinPoint joinPoint, MockAdvice mockAdvice, ProceedingJoinPoint pjp) {
        if (PatchProxy.proxy(new Object[]{target, sceneListener, joinPoint, mockAdvice, pjp}, null, changeQuickRedirect, true,
                "6866e738e240ef3a4f9a6aeb5eda5b72") != null) {
            return;
        }
        sceneListener = (SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener,
                SceneListener.class, "jaldalix.plugin.cloudgame");
        joinPoint = (JoinPoint) ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");
        pjp = (ProceedingJoinPoint) ZeusTransformUtils.wrapperContextForParams(pjp, ProceedingJoinPoint.class, "jaldalix.plugin.cloudgame");

        // Mock handling runs only when mocking is enabled and HostUtils.isMoMoYu() is false;
        // otherwise control goes straight to the body and the listener is stored.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = pjp.getSignature();
                if (ZeusTransformUtils.instanceOf(signature, MethodSignature.class)) {
                    Method method = ((MethodSignature) ZeusTransformUtils.preCheckCast(signature, MethodSignature.class, "jaldalix.plugin.cloudgame")).getMethod();
                    // Looks up a method with the same name and parameter types on each interface
                    // of the target's class and reads its @Mock annotation; an interface without
                    // that method throws NoSuchMethodException and is skipped.
                    Class<?>[] interfaces = pjp.getTarget().getClass().getInterfaces();
                    for (Class<?> face : interfaces) {
                        try {
                            Mock mock = (Mock) ZeusTransformUtils.preCheckCast(face.getMethod(method.getName(), method.getParameterTypes()).getAnnotation(Mock.class), Mock.class, "jaldalix.plugin.cloudgame");
                            // A SCENE mock installs the named mock scene and returns without
                            // storing the listener; a name with no registered scene also returns
                            // without storing it.
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.getTag(), "mock " + pjp.getSignature().getName());
                                String name = mock.name();
                                MockScene scene = MockCaseManager.inst().getMockScene(name);
                                if (scene == null) {
                                    DebugTool.e(MockAdvice.getTag(), "mock fail, mock scene cases is null");
                                    return;
                                }
                                MockTool.inst().setMockScene(scene);
                                MockTool.inst().expand();
                                return;
                            }
                        } catch (NoSuchMethodException e) {
                        }
                    }
                }
            } catch (Throwable t) {
                // Any other failure during the lookup is only logged, and control falls through to
                // store the listener normally.
                DebugTool.e(MockAdvice.getTag(), "mock fail", t);
            }
        }
        // The proceeding join point is passed as the body's joinPoint argument.
        setSceneListenerBody(target, sceneListener, pjp);
    }

    private static final void setSceneListenerBody(MessageSceneImpl target, MessageScene.SceneListener sceneListener, JoinPoint joinPoint) {
        if (PatchProxy.proxy(new Object[]{target, sceneListener, joinPoint}, null, changeQuickRedirect, true,
                "f68d028751084f970852a3eb0c70fcd0") != null) {
            return;
        }
        sceneListener = (MessageScene.SceneListener) ZeusTransformUtils.wrapperContextForParams(sceneListener,
                MessageScene.SceneListener.class, "jaldalix.plugin.cloudgame");
        joinPoint = (JoinPoint) ZeusTransformUtils.wrapperContextForParams(joinPoint, JoinPoint.class, "jaldalix.plugin.cloudgame");

        // The mock advice is notified before the field changes.
        MockAdvice.aspectOf().onSetListener(joinPoint);
        target.mSceneListener = sceneListener;
    }

    /**
     * scene关心的指令
     */
    @Override
    public List<String> listenEvents() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "b0955f641682f4bdb77b18bf2b525803");
        if (result != null) {
            return (List<String>) result.result;
        }
        // Only the Open route is subscribed; commands from other routes never reach this scene.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    /**
     * scene是不是关注这个指令
     */
    @Override
    public boolean wantReceiveInst(String inst) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{inst}, this, changeQuickRedirect, false,
                "7cf5459d60203158e52de92dc39f5b4e");
        if (result != null) {
            return (Boolean) result.result;
        }
        // Only cloud_info_transmit is accepted, so other instructions on the Open route are
        // ignored.
        return Arrays.asList(CMD_CLOUD_INFO_TRANSMIT).contains(inst);
    }

    /**
     * 是否接管reply ack
     */
    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        // Returns false for every command, including cloud_info_transmit ones.
        return false;
    }

    /**
     * 收到指令
     */
    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        if (PatchProxy.proxy(new Object[]{cmd}, this, changeQuickRedirect, false, "5f0e43d92eef7656a72bed54a04053fb")
                != null) {
            return;
        }
        handleMessageCmd(cmd);
    }

    /**
     * 处理消息
     */
    private void handleMessageCmd(WsChannelCmd cmd) {
        if (PatchProxy.proxy(new Object[]{cmd}, this, changeQuickRedirect, false, "4d7cb7f9436af89e3446e40e389fe1fc")
                != null) {
            return;
        }
        LogUtils.i(TAG, "handleMessageCmd:" + cmd.toJson());
        // The command must have the transmit instruction and a non-empty custom_msg sub-object;
        // otherwise it is only logged.
        if (CMD_CLOUD_INFO_TRANSMIT.equals(cmd.getInst()) && (!cmd.getExtraSubObj(KEY_CUSTOM_MSG).isEmpty())) {
            String messageStr = MapUtil.string(cmd.getExtraSubObj(KEY_CUSTOM_MSG), "content");
            LogUtils.i(TAG, "onReceive:" + messageStr);

            JSONObject object = new JSONObject();
            try {
                object.put("content", messageStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (mSceneListener != null) {
                // The messageId given to the listener is the sequence id of the received command.
                String messageId = cmd.getSeq();
                MonitorHelper.reportCallBackApi(getSceneName(), "onReceive", MapUtil.of("message", messageStr, "messageId", messageId));
                mSceneListener.onReceive(messageStr, messageId);
            }
        }
    }

    /**
     * 收到ACK
     */
    @Override
    public void onMessageReceiveAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "621d044c2a8eb9930303606e4c94e80c")
                != null) {
            return;
        }
        handleMessageAck(ack);
    }

    @Override
    public void onWsChannelStateChange(ConnectionState newState, int errorcode, ConnectionState oldState) {
        if (PatchProxy.proxy(new Object[]{newState, Integer.valueOf(errorcode), oldState}, this, changeQuickRedirect, false,
                "86c62ad4000dee1ac8a21c76415b16ab") != null) {
            return;
        }
        // State changes are only logged and are never passed to the scene listener.
        LogUtils.d(TAG, "onWsChannelStateChange: newState = " + newState + ", oldState = " + oldState);
    }

    private void handleMessageAck(Ack ack) {
        if (PatchProxy.proxy(new Object[]{ack}, this, changeQuickRedirect, false, "8c67943ef4b237f4a4f1af4b20ea1332") != null) {
            return;
        }
        LogUtils.i(TAG, "handleMessageAck:" + ack.toJson());
        // The check below is made on the original request carried by the ack, so only acks for
        // transmit commands that carried a custom_msg sub-object are reported.
        WsChannelCmd cmd = ack.getReq();
        if (CMD_CLOUD_INFO_TRANSMIT.equals(cmd.getInst()) && (!cmd.getExtraSubObj(KEY_CUSTOM_MSG).isEmpty())) {
            LogUtils.i(TAG, "onSendResult");
            if (mSceneListener != null) {
                // Every code other than 0 becomes -1: a missing code uses the default -1 and stays
                // -1, 3.0 casts to 3 and becomes -1, and 0.0 stays 0.
                int code = (int) ack.getExtraDouble("code", -1);
                code = code == 0 ? 0 : -1;
                String messageId = cmd.getSeq();
                MonitorHelper.reportCallBackApi(getSceneName(), "onSendResult", MapUtil.of("code", code, "messageId", messageId));
                mSceneListener.onSendResult(code, messageId);
            }
        }

    }
}
