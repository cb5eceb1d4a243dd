/*
 * Builds monitoring events for socket state, websocket commands and acks, API calls, real-name and
 * anti-addiction flows, and payment voucher and coupon prompts. Each report method creates a
 * MonitorEvent under a fixed event name and adds the shared common parameters and the current log
 * id. It then adds its own fields as categories, metrics or extras and flushes the event. The
 * common parameters and the log id are static state shared by all reports. Callers set them with
 * putCommonParam, putCommonParams and setLogId, and reset clears both, so each report carries
 * whatever was last set.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorHelper {

    private static final String SOCKET_STATE_EVENT = "gamesdk_socket_state";
    private static final String SEND_CMD_EVENT = "gamesdk_send_cmd";
    private static final String RECEIVE_ACK_EVENT = "gamesdk_reveive_ack";
    private static final String RECEIVE_CMD_EVENT = "gamesdk_receive_cmd";
    private static final String CALL_API_EVENT = "gamesdk_call_api";
    private static final String CALL_BACK_API_EVENT = "gamesdk_call_back_api";
    /**
     * Public event names, reachable from other classes; the private names above are only used
     * inside this class.
     */
    public static final String REAL_NAME_VERIFY_SUBMIT_EVENT = "gamesdk_real_name_verify_submit";
    public static final String REAL_NAME_VERIFY_RESULT_EVENT = "gamesdk_real_name_verify_result";
    public static final String REAL_NAME_VERIFY_GUARDIAN_SHOW_EVENT = "gamesdk_real_name_verify_guardian_verify_show";
    public static final String REAL_NAME_VERIFY_GUARDIAN_RESULT_EVENT = "gamesdk_real_name_verify_guardian_verify_result";
    public static final String ANTI_ADDICTION_OFFLINE_WARNING_SHOW_EVENT = "gamesdk_anti_addiction_offline_warning_show";
    public static final String ANTI_ADDICTION_RECHARGE_RESTRICT_WARNING_SHOW_EVENT = "gamesdk_anti_addiction_recharge_restrict_warning_show";
    public static final String ANTI_ADDICTION_RECHARGE_RESTRICT_W_SHOW_EVENT = "gamesdk_anti_addiction_recharge_restrict_w_show";
    public static final String ANTI_ADDICTION_RECHARGE_REQUEST_EVENT = "gamesdk_anti_addiction_recharge_request";
    public static final String ANTI_ADDICTION_RECHARGE_RESULT_EVENT = "gamesdk_anti_addiction_recharge_result";
    public static final String PAYMENT_VOUCHER_POPUP_EXPO_EVENT = "gamesdk_payment_voucher_popup_expo";
    public static final String PAYMENT_VOUCHER_POPUP_CLICK_EVENT = "gamesdk_payment_voucher_popup_click";
    public static final String NOTIFY_RECEIVE_COUPON_EVENT = "gamesdk_notify_receive_coupon";
    public static final String NOTIFY_RECEIVE_COUPON_RESULT_EVENT = "gamesdk_notify_receive_coupon_result";
    private static final String TAG = "MonitorHelper";

    /**
     * Field keys for the categories, metrics and extras attached by the report methods below.
     */
    public static final String KEY_STATE = "state";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_CODE = "code";
    public static final String KEY_EVENT = "event";
    public static final String KEY_INST = "inst";
    public static final String KEY_EXTRA_MAP = "extra_map";
    public static final String KEY_SCENE = "scene";
    public static final String KEY_API = "api";
    public static final String KEY_PARAM_MAP = "param_map";


    public static final String KEY_GAME_ORDER_ID = "game_order_id";
    public static final String KEY_WS_URL = "ws_url";
    public static final String KEY_WS_SEQ_ID = "ws_seq_id";
    public static final String KEY_XPLAY_LOG_ID = "xplay_log_id";

    public static final String KEY_COMPONENT_TEXT = "component_text";
    public static final String KEY_VOUCHER_ID = "voucher_id";
    public static final String KEY_VOUCHER_NAME = "voucher_name";
    public static final String KEY_IF_CHOOSE_VOUCHER = "if_choose_voucher";
    public static final String KEY_VOUCHER_SELECTION_TYPE = "voucher_selection_type";

    public static final String OPTION_CHECK_OUT_MORE_VOUCHERS = "check_out_more_vouchers";
    public static final String OPTION_CONTINUE_TO_PAY = "continue_to_pay";
    public static final String OPTION_CLOSE = "close";
    public static final String OPTION_YES = "yes";
    public static final String OPTION_NO = "no";
    public static final String OPTION_DEFAULT = "default_option";
    public static final String OPTION_RESELECT = "reselect";


    public static final String KEY_RESULT = "result";
    public static final String KEY_TIME = "time";
    public static final String KEY_RECHARGE_AMOUNT = "recharge_amount";
    public static final String KEY_REASON = "reason";


    /**
     * Read by every report method and written from any thread. A ConcurrentHashMap allows puts,
     * clear and iteration without outside locking, but it rejects null keys and values.
     */
    private static ConcurrentHashMap<String, String> commonParams = new ConcurrentHashMap<>();

    /**
     * Indexed by the state code given to reportSocketState, with the last entry as the fallback
     * for codes past the end.
     */
    private static final String[] STATE_MESSAGES = new String[]{"连接中", "连接成功", "连接失败", "连接关闭", "关闭连接中", "未知状态"};

    /**
     * Empty until setLogId is called, and empty again after reset. Every report attaches it as the
     * xplay_log_id extra.
     */
    private static String logId = "";

    public static void putCommonParam(String key, String value) {
        // Overwrites any value already stored under the key. A null key or value throws
        // NullPointerException.
        commonParams.put(key, value);
    }

    public static void putCommonParams(Map<String, ? extends Object> params) {
        Iterator<? extends Map.Entry<String, ? extends Object>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ? extends Object> entry = it.next();
            // Each value is stored as its toString(), so the Integer 3 becomes "3". A null value
            // throws NullPointerException here, and entries stored before it remain.
            commonParams.put(entry.getKey(), entry.getValue().toString());
        }
    }

    public static void setLogId(String logId) {
        MonitorHelper.logId = logId;
    }

    /**
     * After this, reports carry an empty log id and no common parameters until they are set again.
     */
    public static void reset() {
        logId = "";
        commonParams.clear();
    }

    public static void reportSocketState(int state, int count, long connectSpan, long connectTime) {
        // state picks the message: with six entries, state 1 maps to index 1, while state 9 falls
        // back to index 5, the last entry. count, connectSpan and connectTime go in as the metrics
        // connect_count, connect_cost and connect_keep.
        MonitorEvent.create(SOCKET_STATE_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_STATE, state)
                .addMetric("connect_count", count)
                .addMetric("connect_cost", connectSpan)
                .addMetric("connect_keep", connectTime)
                .addCategory(KEY_MESSAGE, (state >= STATE_MESSAGES.length) ? STATE_MESSAGES[STATE_MESSAGES.length - 1] : STATE_MESSAGES[state])
                .addExtra(KEY_XPLAY_LOG_ID, logId)
                .flush();
    }

    public static void reportSendCmd(WsChannelCmd cmd) {
        // The command's event and inst become categories. The extra map, when it is added, is
        // wrapped in a JSONObject as the extra_map extra.
        MonitorEvent monitor = MonitorEvent.create(SEND_CMD_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_EVENT, cmd.getEvent())
                .addCategory(KEY_INST, cmd.getInst())
                .addExtra(KEY_XPLAY_LOG_ID, logId);

        // the extra map of real name and guardian commands is not reported
        if (!"real_name_auth".equals(cmd.getInst()) && !"guardian_confirm".equals(cmd.getInst())) {
            // Commands without an extra map are reported with their categories only.
            if (cmd.getExtraMap() != null) {
                monitor.addExtra(KEY_EXTRA_MAP, new JSONObject(cmd.getExtraMap()));
            }
        }

        monitor.flush();
    }

    public static void reportReceiveAck(Ack ack) {
        // The inst category comes from the request the ack answers, through getReq(), so each ack
        // passed in must carry its request.
        MonitorEvent monitor = MonitorEvent.create(RECEIVE_ACK_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_EVENT, ack.getEvent())
                .addCategory(KEY_INST, ack.getReq().getInst())
                .addExtra(KEY_XPLAY_LOG_ID, logId);
        if (ack.getExtraMap() != null) {
            monitor.addExtra(KEY_EXTRA_MAP, new JSONObject(ack.getExtraMap()));
        }
        monitor.flush();
    }

    public static void reportReceiveCmd(WsChannelCmd cmd) {
        // Unlike reportSendCmd, received commands attach their extra map whatever their inst.
        MonitorEvent monitor = MonitorEvent.create(RECEIVE_CMD_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_EVENT, cmd.getEvent())
                .addCategory(KEY_INST, cmd.getInst())
                .addExtra(KEY_XPLAY_LOG_ID, logId);
        if (cmd.getExtraMap() != null) {
            monitor.addExtra(KEY_EXTRA_MAP, new JSONObject(cmd.getExtraMap()));
        }
        monitor.flush();
    }

    public static void reportCallApi(String scene, String api, Map<String, Object> paramMap) {
        // scene and api go in as categories, and the parameter map, when given, becomes the
        // param_map extra.
        MonitorEvent monitor = MonitorEvent.create(CALL_API_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_SCENE, scene)
                .addCategory(KEY_API, api)
                .addExtra(KEY_XPLAY_LOG_ID, logId);
        if (paramMap != null) {
            monitor.addExtra(KEY_PARAM_MAP, new JSONObject(paramMap));
        }
        monitor.flush();
    }

    public static void reportCallBackApi(String scene, String api, Map<String, Object> paramMap) {
        // Same fields as reportCallApi, so the two reports differ only in their event name.
        MonitorEvent monitor = MonitorEvent.create(CALL_BACK_API_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_SCENE, scene)
                .addCategory(KEY_API, api)
                .addExtra(KEY_XPLAY_LOG_ID, logId);
        if (paramMap != null) {
            monitor.addExtra(KEY_PARAM_MAP, new JSONObject(paramMap));
        }
        monitor.flush();
    }

    /**
     * Reports for the real-name verification and anti-addiction flows. The string constants here
     * are result values that callers can pass as a result argument.
     */
    public static class AntiAddictionReporter {
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
        public static final String QUIT = "quit";
        public static final String DISAGREE = "disagree";
        public static final String INTERCEPT = "intercept";
        public static final String ABANDON = "abandon";

        public static void reportRealNameVerifySubmit(String wsSeqId) {
            MonitorEvent.create(REAL_NAME_VERIFY_SUBMIT_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * code, message and result are categories, all tied to the websocket sequence id of the
         * verification.
         */
        public static void reportRealNameVerifyResult(String wsSeqId, String result, int code, String message) {
            MonitorEvent.create(REAL_NAME_VERIFY_RESULT_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addCategory(KEY_CODE, code)
                    .addCategory(KEY_MESSAGE, message)
                    .addCategory(KEY_RESULT, result)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        public static void reportRealNameGuardianShow(String wsSeqId) {

            MonitorEvent.create(REAL_NAME_VERIFY_GUARDIAN_SHOW_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * Same fields as reportRealNameVerifyResult, under the guardian result event name.
         */
        public static void reportRealNameGuardianResult(String wsSeqId, String result, int code, String message) {

            MonitorEvent.create(REAL_NAME_VERIFY_GUARDIAN_RESULT_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addCategory(KEY_RESULT, result)
                    .addCategory(KEY_CODE, code)
                    .addCategory(KEY_MESSAGE, message)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * time is given to addMetric as a string, while the other metrics in this class are
         * numbers.
         */
        public static void reportAntiAddictionOfflineWarning(String wsSeqId, String time, String message) {
            MonitorEvent.create(ANTI_ADDICTION_OFFLINE_WARNING_SHOW_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addMetric(KEY_TIME, time)
                    .addCategory(KEY_MESSAGE, message)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * Sends the same fields under two event names, so each call flushes two events.
         * rechargeAmount is a metric and reason is a category.
         */
        public static void reportAntiAddictionRechargeRestrictWarning(String wsSeqId, long rechargeAmount, int reason, String message) {
            MonitorEvent.create(ANTI_ADDICTION_RECHARGE_RESTRICT_WARNING_SHOW_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addMetric(KEY_RECHARGE_AMOUNT, rechargeAmount)
                    .addCategory(KEY_REASON, reason)
                    .addCategory(KEY_MESSAGE, message)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();

            MonitorEvent.create(ANTI_ADDICTION_RECHARGE_RESTRICT_W_SHOW_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                    .addMetric(KEY_RECHARGE_AMOUNT, rechargeAmount)
                    .addCategory(KEY_REASON, reason)
                    .addCategory(KEY_MESSAGE, message)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * seqId is reported under ws_seq_id, like wsSeqId in the other methods.
         */
        public static void reportAntiAddictionRechargeRequest(String seqId) {
            MonitorEvent.create(ANTI_ADDICTION_RECHARGE_REQUEST_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, seqId)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }

        /**
         * result and message are categories next to the sequence id. No code is reported, unlike
         * the real-name results.
         */
        public static void reportAntiAddictionRechargeResult(String seqId, String result, String message) {
            MonitorEvent.create(ANTI_ADDICTION_RECHARGE_RESULT_EVENT)
                    .addCategories(commonParams)
                    .addCategory(KEY_WS_SEQ_ID, seqId)
                    .addCategory(KEY_RESULT, result)
                    .addCategory(KEY_MESSAGE, message)
                    .addExtra(KEY_XPLAY_LOG_ID, logId)
                    .flush();
        }
    }

    /**
     * Only the sequence id is added on top of the shared fields.
     */
    public static void reportPaymentVoucherPopupExpo(String wsSeqId) {
        MonitorEvent.create(PAYMENT_VOUCHER_POPUP_EXPO_EVENT)
                .addCategories(commonParams)
                .addExtra(KEY_XPLAY_LOG_ID,logId)
                .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                .flush();
    }

    /**
     * All six arguments go in as categories and none as metrics.
     */
    public static void reportPaymentVoucherPopupClick(String wsSeqId, String componentText, String voucherId, String voucherName, String ifChooseVoucher, String voucherSelectionType) {
        MonitorEvent.create(PAYMENT_VOUCHER_POPUP_CLICK_EVENT)
                .addCategories(commonParams)
                .addExtra(KEY_XPLAY_LOG_ID,logId)
                .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                .addCategory(KEY_COMPONENT_TEXT, componentText)
                .addCategory(KEY_VOUCHER_ID, voucherId)
                .addCategory(KEY_VOUCHER_NAME, voucherName)
                .addCategory(KEY_IF_CHOOSE_VOUCHER, ifChooseVoucher)
                .addCategory(KEY_VOUCHER_SELECTION_TYPE, voucherSelectionType)
                .flush();
    }

    /**
     * Marks the coupon notice by its sequence id alone.
     */
    public static void reportNotifyReceiveCoupon(String wsSeqId) {
        MonitorEvent.create(NOTIFY_RECEIVE_COUPON_EVENT)
                .addCategories(commonParams)
                .addExtra(KEY_XPLAY_LOG_ID,logId)
                .addCategory(KEY_WS_SEQ_ID, wsSeqId)
                .flush();
    }

    /**
     * Carries no sequence id, unlike reportNotifyReceiveCoupon, so only code and message describe
     * the outcome.
     */
    public static void reportNotifyReceiveCouponResult(int code, String message) {
        MonitorEvent.create(NOTIFY_RECEIVE_COUPON_RESULT_EVENT)
                .addCategories(commonParams)
                .addCategory(KEY_CODE, code)
                .addCategory(KEY_MESSAGE, message)
                .addExtra(KEY_XPLAY_LOG_ID,logId)
                .flush();
    }




}
