/*
 * Implements the recording scene. It creates Record objects, turns their operations into commands
 * on the Open websocket route, and maps the replies and server pushes back onto record states and
 * listener callbacks. Operations requested before room info arrives wait in taskQueue until
 * onResult replays them. Each sent command's seq is mapped to its record so its ack can find it,
 * and a start ack adds a session-id mapping so later pushes can find it too. When a finalized
 * record still holds a session id, its stop request is queued and sent from the main handler in
 * run.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo;
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig;
import com.bytedance.cloudplay.gamesdk.api.scene.Record;
import com.bytedance.cloudplay.gamesdk.api.scene.RecordingScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.utils.JsonUtil;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.event.ConnectionState;

import jaldalix.optional.cloudgame.MonitorHelper;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecordingSceneImpl implements RecordingScene, Scene.CallBack<RoomInfo>, WsChannelListener, Runnable {
    static final String CMD_CLOUD_LIVE_RECORD_START = "cloud_live_record_start";
    static final String CMD_CLOUD_LIVE_RECORD_PAUSE = "cloud_live_record_pause";
    static final String CMD_CLOUD_LIVE_RECORD_RESUME = "cloud_live_record_resume";
    static final String CMD_CLOUD_LIVE_RECORD_STOP = "cloud_live_record_stop";
    static final String CMD_CLOUD_LIVE_RECORD_OVERLENGTH = "cloud_live_record_over_length";
    static final String CMD_CLOUD_LIVE_RECORD_EXPIRE = "cloud_live_record_expire";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE = "cloud_live_record_highlight_release";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED = "cloud_live_record_highlight_generated";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM = "cloud_live_record_highlight_confirm";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT = "cloud_live_record_highlight_confirm_result";
    static final String CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL = "cloud_live_record_highlight_release_cancaled";
    private static final String GAME_LIVE_RECORD = "game_live_record";
    private static final String TAG = "RecordingScene";
    /**
     * Operations requested while roomInfo is still null wait here, in FIFO order, until onResult
     * replays them.
     */
    private final Queue<Triad> taskQueue = new LinkedList<>();
    /**
     * Entries are (session id, last state) pairs from finalized records; the concurrent queue lets
     * onRecordFinalize add entries while run drains them on the main handler.
     */
    private final Queue<Pair<String, Integer>> mFinalizeQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds two kinds of keys: command seqs, which findRecordBySeqId removes when the ack arrives,
     * and session ids, which are added by a successful start ack. Values are weak so this map does
     * not keep records alive.
     */
    private final Map<String, WeakReference<Record>> liveRecordMap = new HashMap<>();
    private RecordingScene.SceneListener mSceneListener;
    private RoomInfo roomInfo;

    /**
     * Registers for websocket messages before asking for room info, so acks and pushes can be
     * routed as soon as commands are sent; the room info arrives through onResult.
     */
    public RecordingSceneImpl() {
        WsChannelManager.inst().registerWsChannelListener(this);
        ByteCloudGameSdk.inst().getRoomInfo(this);
    }

    @Override
    public Record newRecording() {
        // Reports the API call to the monitor before building the record, which keeps a reference
        // back to this scene for sending its operations.
        MonitorHelper.reportCallApi(getSceneName(), "newRecording", null);
        return new RecordImpl(this);
    }

    @Override
    public void setSceneListener(SceneListener listener) {
        mSceneListener = listener;
    }

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    /**
     * Returns true only when the command was handed to the channel, meaning sendMsg did not return
     * -1. A null record is refused outright. A missing roomInfo queues the request for later
     * replay and still returns false, so callers cannot tell queued from failed.
     */
    boolean sendOperating(Record record, String opt, String gameEvent) {
        if (record == null) {
            return false;
        }

        if (roomInfo == null) {
            LogUtils.e(TAG, "sendOperating[" + opt + "] fail, room info is null");
            taskQueue.offer(new Triad(record, opt, gameEvent));
            return false;
        }

        SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
        if (sdkConfig == null) {
            LogUtils.e(TAG, "not init sdk");
            return false;
        }

        WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, opt)
                .putComm(SceneUtils.getCommonParams(sdkConfig));
        // The session id is only attached once a start ack has set one; the first start is sent
        // without it.
        if (record.getSessionId() != null && record.getSessionId().length() > 0) {
            cmd.putComm("session_id", record.getSessionId());
        }
        // Only start carries the frame, game size, rotation and RTC identifiers, all taken from
        // roomInfo, which is why a start cannot be sent before room info is known.
        if (CMD_CLOUD_LIVE_RECORD_START.equals(opt)) {
            cmd.putExtra("frame_width", roomInfo.getFrameWidth());
            cmd.putExtra("frame_height", roomInfo.getFrameHeight());
            cmd.putExtra("game_width", roomInfo.getGameWidth());
            cmd.putExtra("game_height", roomInfo.getGameHeight());
            cmd.putExtra("rotation", roomInfo.getRotation());
            cmd.putExtra("rtc_app_id", roomInfo.getRtcAppId());
            cmd.putExtra("rtc_room_id", roomInfo.getRtcRoomId());
            cmd.putExtra("pod_user_id", roomInfo.getPodUserId());
        }
        if (!TextUtils.isEmpty(gameEvent)) {
            cmd.putExtra("game_event", gameEvent);
        }
        LogUtils.e(TAG, "send " + opt + ", sessionId: " + record.getSessionId());
        // The seq is mapped before sending so the ack handler can find the record by the seq it
        // echoes back.
        liveRecordMap.put(cmd.getSeq(), new WeakReference<>(record));
        return WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd) != -1;
    }

    @Override
    public List<String> listenEvents() {
        // Only the Open route is subscribed; wantReceiveInst filters further by instruction name.
        return Collections.singletonList(WsChannelRouter.Open.name);
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd wsChannelCmd) {
        // Server pushes are matched by the session_id in their common params, so pushes for
        // sessions that never got a start ack, or whose record was collected, are dropped.
        String inst = wsChannelCmd.getInst();
        LogUtils.d(TAG, "receive cmd:" + inst);
        String sessionId = wsChannelCmd.getCommString("session_id");
        Record record = findRecordBySessionId(sessionId);
        if (record == null) {
            LogUtils.d(TAG, "can't find Record by SessionId[" + sessionId + "]");
            return;
        }

        if (CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED.equals(inst)) {
            int oldState = record.getRecordState();
            // The code is read as a double and truncated, so 0.0 becomes 0 for success; a missing
            // code falls back to -1 and takes the failure branch.
            int code = (int) wsChannelCmd.getExtraDouble("code", -1);
            String msg = wsChannelCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl) record).updateState(7);
                callOnRecordStateChange(record, oldState, Result.RECORD_HIGHLIGHT_FINISH);
            } else {
                ((RecordImpl) record).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, msg));
            }
        } else if (CMD_CLOUD_LIVE_RECORD_OVERLENGTH.equals(inst)) {
            int oldState = record.getRecordState();
            int code = (int) wsChannelCmd.getExtraDouble("code", -1);
            String msg = wsChannelCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl) record).updateState(6);
                callOnRecordStateChange(record, oldState, Result.RECORD_OVER_LENGTH);
            } else {
                ((RecordImpl) record).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, msg));
            }
        } else if (CMD_CLOUD_LIVE_RECORD_EXPIRE.equals(inst)) {
            int oldState = record.getRecordState();
            int code = (int) wsChannelCmd.getExtraDouble("code", -1);
            String msg = wsChannelCmd.getExtraString("message");
            if (code == 0) {
                ((RecordImpl) record).updateState(6);
                callOnRecordStateChange(record, oldState, Result.RECORD_EXPIRE);
            } else {
                ((RecordImpl) record).updateState(-1);
                callOnRecordStateChange(record, oldState, Result.create(code, msg));
            }
        } else if (CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT.equals(inst)) {
            int code = (int) wsChannelCmd.getExtraDouble("code", -1);
            String msg = wsChannelCmd.getExtraString("message");
            // Confirm results change no state; they are routed to onRequestPublishResult together
            // with release acks.
            Result result = code == 0 ? Result.SUCCESS : Result.create(code, msg);
            callOnRecordRequestResult(inst, record, result);
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        // The seq lookup removes the entry, so each ack is handled at most once; a repeated ack,
        // or one for a collected record, finds nothing and returns.
        String cmdInst = ack.getReq().getInst();
        int code = (int) ack.getExtraDouble("code", -1);
        String msg = ack.getExtraString("message");

        Record record = findRecordBySeqId(ack.getReq().getSeq());
        if (cmdInst == null || !(record instanceof RecordImpl)) {
            return;
        }

        switch (cmdInst) {
            case CMD_CLOUD_LIVE_RECORD_START: {
                // The session id from the ack is stored and mapped even when the code reports
                // failure, so later pushes carrying it can still find the record.
                String sessionId = ack.getExtraString("session_id");
                ((RecordImpl) record).setSessionId(sessionId);
                liveRecordMap.put(sessionId, new WeakReference<>(record));
                if (code == 0) {
                    ((RecordImpl) record).updateState(2);
                    callOnRecordRequestResult(cmdInst, record, Result.SUCCESS);
                } else {
                    // On failure the record is moved back to the state RecordImpl reports as its
                    // last one, undoing the pending state set when the request was made; pause,
                    // resume and stop do the same.
                    int toState = ((RecordImpl) record).getLastState();
                    ((RecordImpl) record).updateState(toState);
                    callOnRecordRequestResult(cmdInst, record, Result.create(code, msg));
                }
                break;
            }
            case CMD_CLOUD_LIVE_RECORD_PAUSE: {
                if (code == 0) {
                    ((RecordImpl) record).updateState(4);
                    callOnRecordRequestResult(cmdInst, record, Result.SUCCESS);
                } else {
                    int toState = ((RecordImpl) record).getLastState();
                    ((RecordImpl) record).updateState(toState);
                    callOnRecordRequestResult(cmdInst, record, Result.create(code, msg));
                }
                break;
            }
            case CMD_CLOUD_LIVE_RECORD_RESUME: {
                if (code == 0) {
                    ((RecordImpl) record).updateState(2);
                    callOnRecordRequestResult(cmdInst, record, Result.SUCCESS);
                } else {
                    int toState = ((RecordImpl) record).getLastState();
                    ((RecordImpl) record).updateState(toState);
                    callOnRecordRequestResult(cmdInst, record, Result.create(code, msg));
                }
                break;
            }
            case CMD_CLOUD_LIVE_RECORD_STOP: {
                if (code == 0) {
                    ((RecordImpl) record).updateState(6);
                    callOnRecordRequestResult(cmdInst, record, Result.SUCCESS);
                } else {
                    int toState = ((RecordImpl) record).getLastState();
                    ((RecordImpl) record).updateState(toState);
                    callOnRecordRequestResult(cmdInst, record, Result.create(code, msg));
                }
                break;
            }
            case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE: {
                // Release acks only report the result; the record state is left unchanged, as for
                // cancel acks below.
                Result result = code == 0 ? Result.SUCCESS : Result.create(code, msg);
                callOnRecordRequestResult(cmdInst, record, result);
                break;
            }
            case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL: {
                if (code == 0) {
                    callOnRecordRequestResult(cmdInst, record, Result.SUCCESS);
                } else {
                    callOnRecordRequestResult(cmdInst, record, Result.create(code, msg));
                }
                break;
            }
        }
    }

    @Override
    public boolean replyAckBySelf(WsChannelCmd req) {
        return false;
    }

    /**
     * Reports the change to the monitor and then the listener; with no listener set, the event is
     * only logged and is not delivered later.
     */
    private void callOnRecordStateChange(Record record, int oldState, Result result) {
        LogUtils.d(TAG, "callOnRecordStateChange: " + record + ", "
                + "old:" + oldState + ", result:" + result);
        if (record == null) {
            return;
        }

        JsonUtil.make()
                .put("record", ((RecordImpl) record).toJsonObject())
                .put("old_state", oldState)
                .put("result", result.toJsonObject())
                .build();

        if (mSceneListener != null) {
            MonitorHelper.reportCallBackApi(getSceneName(), "onRecordStateChange", MapUtil.of("record", record, "oldState", oldState, "result", result));
            mSceneListener.onRecordStateChange(record, oldState, result);
        } else {
            LogUtils.e(TAG, "callOnRecordStateChange: listener is null");
        }
    }

    private void callOnRecordRequestResult(String cmdInst, Record record, Result result) {
        LogUtils.d(TAG, "callOnRecordRequestResult: cmd:" + cmdInst + ", " + record + ", result:" + result);
        if (record != null) {
            JsonUtil.make()
                    .put("record", ((RecordImpl) record).toJsonObject())
                    .put("result", result.toJsonObject())
                    .build();
            // Start and resume share onRequestStartResult, and release and confirm result share
            // onRequestPublishResult; any other instruction produces no callback.
            switch (cmdInst) {
                case CMD_CLOUD_LIVE_RECORD_START:
                case CMD_CLOUD_LIVE_RECORD_RESUME: {
                    if (mSceneListener != null) {
                        MonitorHelper.reportCallBackApi(getSceneName(), "onRequestStartResult", MapUtil.of("record", record, "result", result));
                        mSceneListener.onRequestStartResult(record, result);
                    } else {
                        LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                    }
                    break;
                }
                case CMD_CLOUD_LIVE_RECORD_STOP: {
                    if (mSceneListener != null) {
                        MonitorHelper.reportCallBackApi(getSceneName(), "onRequestStopResult", MapUtil.of("record", record, "result", result));
                        mSceneListener.onRequestStopResult(record, result);
                    } else {
                        LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                    }
                    break;
                }
                case CMD_CLOUD_LIVE_RECORD_PAUSE: {
                    if (mSceneListener != null) {
                        MonitorHelper.reportCallBackApi(getSceneName(), "onRequestPauseResult", MapUtil.of("record", record, "result", result));
                        mSceneListener.onRequestPauseResult(record, result);
                    } else {
                        LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                    }
                    break;
                }
                case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE:
                case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT: {
                    if (mSceneListener != null) {
                        MonitorHelper.reportCallBackApi(getSceneName(), "onRequestPublishResult", MapUtil.of("record", record, "result", result));
                        mSceneListener.onRequestPublishResult(record, result);
                    } else {
                        LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                    }
                    break;
                }
                case CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL: {
                    if (mSceneListener != null) {
                        MonitorHelper.reportCallBackApi(getSceneName(), "onCancelPublishResult", MapUtil.of("record", record, "result", result));
                        mSceneListener.onCancelPublishResult(record, result);
                    } else {
                        LogUtils.e(TAG, "callOnRecordRequestResult: listener is null");
                    }
                    break;
                }
            }
        }
    }

    private Record findRecordBySeqId(String seqId) {
        // Removing rather than reading makes each seq usable once, which also keeps seq entries
        // from piling up in the map.
        WeakReference<Record> recordRef = liveRecordMap.remove(seqId);
        return recordRef != null ? recordRef.get() : null;
    }

    private Record findRecordBySessionId(String sessionId) {
        if (sessionId == null) {
            return null;
        }

        // The direct session-id key is tried first. If that entry exists but its record was
        // collected, null is returned without scanning.
        WeakReference<Record> recordRef = liveRecordMap.get(sessionId);
        if (recordRef != null) {
            return recordRef.get();
        }
        // The fallback scan covers records that carry this session id but are only stored under a
        // seq key, comparing each live record's getSessionId.
        for (WeakReference<Record> ref : liveRecordMap.values()) {
            Record record = ref != null ? ref.get() : null;
            if (record != null && sessionId.equals(record.getSessionId())) {
                return record;
            }
        }
        return null;
    }

    @Override
    public boolean wantReceiveInst(String inst) {
        // Accepts exactly the eleven instruction constants declared above; any other instruction
        // on the route is declined.
        final String[] INSTS = {
                CMD_CLOUD_LIVE_RECORD_START,
                CMD_CLOUD_LIVE_RECORD_PAUSE,
                CMD_CLOUD_LIVE_RECORD_RESUME,
                CMD_CLOUD_LIVE_RECORD_STOP,
                CMD_CLOUD_LIVE_RECORD_OVERLENGTH,
                CMD_CLOUD_LIVE_RECORD_EXPIRE,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_GENERATED,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_CONFIRM_RESULT,
                CMD_CLOUD_LIVE_RECORD_HIGHLIGHT_RELEASE_CANCEL,
        };
        return Arrays.asList(INSTS).contains(inst);
    }

    @Override
    public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState oldState) {
    }

    public void onResult(RoomInfo roomInfo) {
        // Room info is stored before draining, so each replayed sendOperating call passes the
        // roomInfo check and sends immediately.
        this.roomInfo = roomInfo;
        for (Triad triad = taskQueue.poll(); triad != null; triad = taskQueue.poll()) {
            // Records collected while queued come back as null and are dropped by sendOperating's
            // null check.
            sendOperating(triad.recordRef.get(), triad.opt, triad.gameEvent);
        }
    }

    /**
     * 录制对象被回收时入队，在主线程按需发送停止录制
     */
    void onRecordFinalize(String sessionId, int state) {
        // An empty or null session id means no start ack ever set one, so there is nothing on the
        // server to stop and the record is skipped.
        if (sessionId != null && sessionId.length() > 0) {
            mFinalizeQueue.offer(new Pair<>(sessionId, state));
            // One post per queued entry; the first run drains everything, so later runs usually
            // find the queue empty.
            SceneUtils.sMainHandler.post(this);
        }
    }

    @Override
    public void run() {
        // Drains every pending entry in one pass, including those added by other posts still
        // waiting in the handler.
        for (Pair<String, Integer> pair = mFinalizeQueue.poll(); pair != null; pair = mFinalizeQueue.poll()) {
            stopRecordIfNeed(pair.first, pair.second);
        }
    }

    private void stopRecordIfNeed(String sessionId, int state) {
        // Only states 1 to 4 lead to a stop; for example a record finalized in state 6, already
        // stopped, sends nothing.
        if (state == 1 || state == 2 || state == 3 || state == 4) {
            SdkConfig sdkConfig = ByteCloudGameSdk.inst().getSdkConfig();
            if (sdkConfig == null) {
                LogUtils.e(TAG, "not init sdk");
                return;
            }

            LogUtils.d(TAG, "stopRecord: sessionId:" + sessionId + ", state:" + state);
            // The stop is built directly from the session id because the record is gone; its seq
            // is not mapped, so its ack finds no record and no callback fires.
            WsChannelCmd cmd = WsChannelCmd.create(WsChannelRouter.Open.name, CMD_CLOUD_LIVE_RECORD_STOP)
                    .putComm(SceneUtils.getCommonParams(sdkConfig))
                    .putComm("session_id", sessionId);
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd);
        }
    }

    /**
     * A deferred operation: the record, the instruction name and the optional game event. The
     * record is held weakly so waiting for room info does not keep it alive.
     */
    public static class Triad {
        WeakReference<Record> recordRef;
        String opt;
        String gameEvent;

        public Triad(Record record, String opt, String gameEvent) {
            this.recordRef = new WeakReference<>(record);
            this.opt = opt;
            this.gameEvent = gameEvent;
        }
    }
}
