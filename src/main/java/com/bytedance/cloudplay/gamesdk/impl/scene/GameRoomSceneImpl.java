/*
 * Implements the room-invite scene on the shared websocket channel. It sends invites and room
 * heartbeats on the Open router, and turns the server's acks and pushed invite results into
 * listener callbacks. Each public action (setSceneListener, invite, reportGameState) builds an
 * AspectJ join point and goes through a static advice wrapper. That wrapper either hands the call
 * to the mock tooling or runs the matching static body method. The fields mRoomId and
 * mSceneListener carry state between calls. invite stores the room id that later heartbeats send,
 * and the listener must be set before any acks arrive or their results are dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene;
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

import jaldalix.optional.cloudgame.MonitorHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间邀请-信息
 */
public class GameRoomSceneImpl implements GameRoomScene, WsChannelListener {
    private static final String TAG = "GameRoomSceneImpl";

    /**
     * The three instruction names below are both sent and matched. handleChannelAck uses the
     * request's instruction to tell heartbeat acks from invite acks, and wantReceiveInst accepts
     * only these three.
     */
    private static final String CMD_ROOM_USER_HEART_BEAT = "cloud_game_room_user_heartbeat"; // 心跳
    private static final String CMD_ROOM_INVITE = "cloud_game_room_invite"; // 房间邀请
    private static final String CMD_ROOM_INVITE_RESULT = "cloud_game_room_invite_result"; // 被邀人接受结果

    /**
     * These keys name the fields in outgoing command extras and in the object returned by
     * getInvitedInfo.
     */
    public static final String KEY_ROOM_ID = "room_id"; // 房间id
    public static final String KEY_ROOM_EXTRA = "room_extra"; // 被邀人进入房间的额外参数

    /**
     * 房间Id
     */
    private String mRoomId;

    /**
     * Target of every callback. While it is null, heartbeat and invite results are logged nowhere
     * and simply dropped.
     */
    private SceneListener mSceneListener;

    /**
     * Each instance registers itself with the channel manager singleton at construction, so it
     * receives messages from then on. Creating several instances registers each one.
     */
    public GameRoomSceneImpl() {
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    /**
     * Wraps the call in a join point so the mock wrapper can intercept it. Only
     * setSceneListenerBody actually stores the listener.
     */
    public void setSceneListener(final SceneListener listener) {
        JoinPoint jp = Factory.makeJP(setSceneListenerJoinPoint, this, this, listener);
        setSceneListenerAdvice(this, listener, jp, MockAdvice.aspectOf(), (ProceedingJoinPoint) jp);
    }

    private static JoinPoint.StaticPart setSceneListenerJoinPoint;

    /**
     * Runs only when the mock check in setSceneListenerAdvice does not return first. The
     * onSetListener notification happens before the field is assigned.
     */
    private static void setSceneListenerBody(GameRoomSceneImpl scene, final SceneListener listener, JoinPoint jp) {
        MockAdvice.aspectOf().onSetListener(jp);
        scene.mSceneListener = listener;
    }

    @Override
    public void setSceneListener(Scene.Listener listener) {
        // Casts to SceneListener, so passing any other Scene.Listener implementation throws
        // ClassCastException.
        setSceneListener((SceneListener) listener);
    }

    @Override
    public void invite(String roomId, String roomExtra) {

        // The join point carries both arguments so the wrapper's reflective lookup can match
        // invite(String, String).
        JoinPoint jp = Factory.makeJP(inviteJoinPoint, this, this, roomId, roomExtra);
        inviteAdvice(this, roomId, roomExtra, jp, MockAdvice.aspectOf(), (ProceedingJoinPoint) jp);
    }

    private static JoinPoint.StaticPart inviteJoinPoint;

    /**
     * Records the room id and then sends the invite. There is no reply here: the outcome arrives
     * later via handleChannelAck (a non-zero code) or a pushed invite-result command.
     */
    private static void inviteBody(GameRoomSceneImpl scene, String roomId, String roomExtra, JoinPoint jp) {
        MonitorHelper.reportCallApi(scene.getSceneName(), "invite",
                MapUtil.of("roomId", roomId, "roomExtra", roomExtra));
        // Stored before sending so reportGameStateBody can put the same room id into later
        // heartbeats. Before the first invite it is null, and that null is what heartbeats carry.
        scene.mRoomId = roomId;
        LogUtils.d(TAG, "invite");
        JSONObject extra = new JSONObject();
        try {
            extra.put(KEY_ROOM_ID, roomId);
            extra.put(KEY_ROOM_EXTRA, roomExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        {
            // The command carries the SDK common params plus the room id and extra. Its
            // instruction name is what handleChannelAck later reads back from ack.getReq().
            WsChannelRouter router = WsChannelRouter.Open;
            WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_ROOM_INVITE);
            cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
            // This is the field assigned a few lines above, so it equals roomId.
            cmd.putExtra(KEY_ROOM_ID, scene.mRoomId);
            cmd.putExtra(KEY_ROOM_EXTRA, roomExtra);
            WsChannelManager.inst().sendMsg(router, cmd);
        }
    }

    /**
     * 获取被邀请信息 是否被别人邀请进来 以及信息
     */
    @Override
    public JSONObject getInvitedInfo() {
        // Reads the invite data this client was started with from the SDK config extra, rather
        // than from any message received on the channel.
        MonitorHelper.reportCallApi(getSceneName(), "getInvitedInfo", null);
        JSONObject result = new JSONObject();
        SdkConfig config = ByteCloudGameSdk.inst().getSdkConfig();
        {
            try{
                JSONObject extra = config.getExtra();
                // opt returns null for a missing key, and org.json put with a null value stores
                // nothing. So if the config extra has no room_id, the result simply lacks that
                // key; with neither key present the result is {}.
                result.put(KEY_ROOM_ID, extra.opt(KEY_ROOM_ID));
                result.put(KEY_ROOM_EXTRA, extra.opt(KEY_ROOM_EXTRA));
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 状态上报
     */
    @Override
    public void reportGameState() {
        // No arguments are captured, so the wrapper matches the parameterless reportGameState.
        JoinPoint jp = Factory.makeJP(reportGameStateJoinPoint, this, this);
        reportGameStateAdvice(this, jp, MockAdvice.aspectOf(), (ProceedingJoinPoint) jp);
    }

    private static JoinPoint.StaticPart reportGameStateJoinPoint;

    /**
     * Sends one heartbeat per call; nothing here schedules repeats. The ack is delivered to
     * onGameStateResult with the server's expire_time.
     */
    private static void reportGameStateBody(GameRoomSceneImpl scene, JoinPoint jp) {
        MonitorHelper.reportCallApi(scene.getSceneName(), "reportGameState", null);
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_ROOM_USER_HEART_BEAT);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putExtra(KEY_ROOM_ID, scene.mRoomId);
        // The state field is always 1 here; callers cannot choose another value.
        cmd.putExtra("state", 1);
        WsChannelManager.inst().sendMsg(router, cmd);
    }


    @Override
    public List<String> listenEvents() {
        // Only Open-router events reach this listener, and that is the same router invite and
        // reportGameState send on.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmdInst) {
        LogUtils.i(TAG, "handleChannelCmd:" + cmdInst.toJson());
        handleChannelCmd(cmdInst);
    }

    private void handleChannelCmd(WsChannelCmd cmdInst) {
        // Only pushed invite-result commands are handled; any other instruction reaching this
        // method is ignored.
        if (CMD_ROOM_INVITE_RESULT.equals(cmdInst.getInst())) {
            // Numeric extras are read as doubles and truncated to int, so a code of 0.0 becomes 0
            // and a missing code becomes -1.
            this.callbackInviteResult((int) cmdInst.getExtraDouble("code", -1),
                    cmdInst.getExtraString("message"));
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ackInst) {
        LogUtils.i(TAG, "handleChannelAck:" + ackInst.toJson());
        handleChannelAck(ackInst);
    }

    private void handleChannelAck(Ack ackInst) {
        // Acks are matched by the instruction of the request they answer, not by any field of the
        // ack itself.
        WsChannelCmd cmdInstOfReq = ackInst.getReq();
        if (CMD_ROOM_USER_HEART_BEAT.equals(cmdInstOfReq.getInst())) {
            // A missing code or expire_time becomes -1. For example, an ack with code 0 and
            // expire_time 30 yields onGameStateResult(result with code 0, 30).
            int errorCode = (int) ackInst.getExtraDouble("code", -1);
            int expireTime = (int) ackInst.getExtraDouble("expire_time", -1);
            String errorMessage = ackInst.getExtraString("message");
            // The monitor report is also skipped when no listener is set, since both sit inside
            // this check.
            if (mSceneListener != null) {
                final Result result = Result.create(errorCode, errorMessage);
                MonitorHelper.reportCallBackApi(getSceneName(), "onGameStateResult",
                        MapUtil.of("result", result, "expireTime", expireTime));
                mSceneListener.onGameStateResult(result, expireTime);
            }
        } else if (CMD_ROOM_INVITE.equals(cmdInstOfReq.getInst())) {
            int errorCode = (int) ackInst.getExtraDouble("code", -1);
            String errorMessage = ackInst.getExtraString("message");
            // A zero code only means the invite was accepted for delivery. The invitee's answer
            // comes later as a CMD_ROOM_INVITE_RESULT command, which also ends in
            // callbackInviteResult, so onInviteResult can fire from either path.
            if (errorCode != 0) {
                callbackInviteResult(errorCode, errorMessage);
            } else {
                // 请求成功,无回调
            }
        }
    }

    /**
     * Shared by the invite-ack failure path and the pushed invite-result path. Both build a Result
     * from code and message the same way.
     */
    private void callbackInviteResult(int errorCode, String errorMessage) {

        if (mSceneListener != null) {
            final Result result = Result.create(errorCode, errorMessage);
            MonitorHelper.reportCallBackApi(getSceneName(), "onInviteResult",
                    MapUtil.of("result", result));
            mSceneListener.onInviteResult(result);
        }
    }

    @Override
    public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
        LogUtils.d(TAG, "call onWsChannelStateChange:" + state + ", " + oldState);
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd reqCmd) {
        // Returns false for every command this scene receives.
        return false;
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Builds a new three-element list on each call and checks membership. Any other
        // instruction name returns false.
        return Arrays.asList(CMD_ROOM_INVITE, CMD_ROOM_INVITE_RESULT, CMD_ROOM_USER_HEART_BEAT).contains(inst);
    }

    // 切面连接点的静态信息
    static {
        // Fills the three StaticPart fields that the public methods pass to Factory.makeJP. Class
        // initialisation runs this before any instance method can execute.
        Factory factory = new Factory("GameRoomSceneImpl.java", GameRoomSceneImpl.class);
        inviteJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "invite", "com.bytedance.cloudplay.gamesdk.impl.scene.GameRoomSceneImpl", "java.lang.String:java.lang.String", "roomId:roomExtra", "", "void"), 52);
        reportGameStateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "reportGameState", "com.bytedance.cloudplay.gamesdk.impl.scene.GameRoomSceneImpl", "", "", "", "void"), 74);
        setSceneListenerJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setSceneListener", "com.bytedance.cloudplay.gamesdk.impl.scene.GameRoomSceneImpl", "com.bytedance.cloudplay.gamesdk.api.scene.GameRoomScene$SceneListener", "listener", "", "void"), 108);
    }

    /**
     * Called only from setSceneListener. The advice and jp parameters are unused; joinPoint
     * supplies the signature and target used in the reflective lookup.
     */
    private static final void setSceneListenerAdvice(GameRoomSceneImpl scene, final SceneListener listener, JoinPoint jp, MockAdvice advice, ProceedingJoinPoint joinPoint) {
        // Mock path. When mocking is on and HostUtils.isMoMoYu() is false, the wrapper looks for
        // an interface of the runtime class that declares this method with a SCENE-type @Mock. If
        // it finds one, it returns without running setSceneListenerBody, so the listener is never
        // stored. This holds whether or not a mock scene was found.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = joinPoint.getSignature();
                if (signature instanceof MethodSignature) {
                    MethodSignature methodSignature = (MethodSignature) signature;
                    Method method = methodSignature.getMethod();
                    Class<?> targetClass = joinPoint.getTarget().getClass();
                    Class<?>[] interfaces = targetClass.getInterfaces();
                    // Interfaces are scanned in the order getInterfaces returns them. The first
                    // one that declares this method with a SCENE @Mock decides the outcome, and
                    // later ones are not checked.
                    for (Class<?> anInterface : interfaces) {
                        try {
                            // An interface that lacks the method throws NoSuchMethodException,
                            // which is caught below so the scan moves on to the next interface.
                            Method interfaceMethod = anInterface.getMethod(method.getName(), method.getParameterTypes());
                            Mock mock = interfaceMethod.getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + joinPoint.getSignature().getName());
                                String mockName = mock.name();
                                MockScene mockScenes = MockCaseManager.inst().getMockScene(mockName);
                                if (mockScenes == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                    return;
                                } else {
                                    MockTool.inst().setMockScene(mockScenes);
                                    MockTool.inst().expand();
                                    return;
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }
                }
            } catch (Throwable e) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", e);
            }
        }
        // Reached when mocking is off, the host check holds, no interface carries a SCENE @Mock,
        // or the lookup threw.
        setSceneListenerBody(scene, listener, joinPoint);
    }

    /**
     * Called only from invite. Unlike setSceneListenerAdvice, a missing mock scene breaks out of
     * the loop instead of returning.
     */
    private static final void inviteAdvice(GameRoomSceneImpl scene, String roomId, String roomExtra, JoinPoint jp, MockAdvice advice, ProceedingJoinPoint joinPoint) {
        // Same mock check as in setSceneListenerAdvice. A matching SCENE @Mock with a mock scene
        // means no invite is sent and mRoomId is left unchanged; without one the invite is sent.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = joinPoint.getSignature();
                if (signature instanceof MethodSignature) {
                    MethodSignature methodSignature = (MethodSignature) signature;
                    Method method = methodSignature.getMethod();
                    Class<?> targetClass = joinPoint.getTarget().getClass();
                    Class<?>[] interfaces = targetClass.getInterfaces();
                    for (Class<?> anInterface : interfaces) {
                        try {
                            Method interfaceMethod = anInterface.getMethod(method.getName(), method.getParameterTypes());
                            Mock mock = interfaceMethod.getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + joinPoint.getSignature().getName());
                                String mockName = mock.name();
                                MockScene mockScenes = MockCaseManager.inst().getMockScene(mockName);
                                if (mockScenes == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                    // Breaking ends the interface scan and falls through to
                                    // inviteBody, so the real invite is still sent when the mock
                                    // scene is not found.
                                    break;
                                } else {
                                    MockTool.inst().setMockScene(mockScenes);
                                    MockTool.inst().expand();
                                    return;
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }
                }
            } catch (Throwable e) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", e);
            }
        }
        // mRoomId changes only when this line runs, so a mocked invite leaves earlier heartbeats'
        // room id unchanged.
        inviteBody(scene, roomId, roomExtra, joinPoint);
    }

    /**
     * Called only from reportGameState, with the same lookup and the same break-on-missing
     * behaviour as inviteAdvice.
     */
    private static final void reportGameStateAdvice(GameRoomSceneImpl scene, JoinPoint jp, MockAdvice advice, ProceedingJoinPoint joinPoint) {
        // Same mock check. A matching SCENE @Mock with a mock scene means no heartbeat is sent;
        // without one the heartbeat is sent.
        if (MockTool.inst().isMockEnable() && !HostUtils.isMoMoYu()) {
            try {
                Signature signature = joinPoint.getSignature();
                if (signature instanceof MethodSignature) {
                    MethodSignature methodSignature = (MethodSignature) signature;
                    Method method = methodSignature.getMethod();
                    Class<?> targetClass = joinPoint.getTarget().getClass();
                    Class<?>[] interfaces = targetClass.getInterfaces();
                    for (Class<?> anInterface : interfaces) {
                        try {
                            Method interfaceMethod = anInterface.getMethod(method.getName(), method.getParameterTypes());
                            Mock mock = interfaceMethod.getAnnotation(Mock.class);
                            if (mock != null && mock.type() == MockType.SCENE && MockTool.inst().isMockEnable()) {
                                DebugTool.d(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock " + joinPoint.getSignature().getName());
                                String mockName = mock.name();
                                MockScene mockScenes = MockCaseManager.inst().getMockScene(mockName);
                                if (mockScenes == null) {
                                    DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail, mock scene cases is null");
                                    // Falls through to reportGameStateBody, so a heartbeat is
                                    // still sent when the named mock scene is absent.
                                    break;
                                } else {
                                    MockTool.inst().setMockScene(mockScenes);
                                    MockTool.inst().expand();
                                    return;
                                }
                            }
                        } catch (NoSuchMethodException ignored) {}
                    }
                }
            } catch (Throwable e) {
                DebugTool.e(MockAdvice.ajc$inlineAccessFieldGet$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$com_bytedance_cloudplay_gamesdk_impl_mock_MockAdvice$TAG(), "mock fail", e);
            }
        }
        // Reached whenever no mock scene was installed above, including after a caught exception
        // during the lookup.
        reportGameStateBody(scene, joinPoint);
    }

}
