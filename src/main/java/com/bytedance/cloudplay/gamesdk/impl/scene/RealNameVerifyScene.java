/*
 * Runs a real-name and guardian verification flow over a websocket channel, showing dialogs and
 * reporting the outcome to a VerifyListener. Requests go out through WsChannelManager on the Open
 * or Health router, and replies return as acks into handleMessageAck, which dispatches on the inst
 * of the original request; pushed commands arrive in handleMessageCmd. A check ack either finishes
 * or opens the real-name dialog, a successful real-name auth may open the guardian dialog, and its
 * success leads to a confirmation whose ack ends in a success or failure tips dialog. Dialogs are
 * held in fields so the close helpers can dismiss them, and every quit path goes through
 * sendExitGameMsg.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene;
import com.bytedance.cloudplay.gamesdk.api.scene.Scene;
import com.bytedance.cloudplay.gamesdk.impl.dialog.WebViewActivity;
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle;
import com.bytedance.cloudplay.gamesdk.impl.utils.CustomToast;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.cloudplay.gamesdk.impl.utils.StringUtil;
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.ContentDialog;
import jaldalix.optional.cloudgame.DialogInfo;
import jaldalix.optional.cloudgame.DialogUtil;
import jaldalix.optional.cloudgame.MonitorHelper;
import jaldalix.optional.cloudgame.VerifyView;
import jaldalix.plugin.cloudgame.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene that receives channel traffic as a WsChannelListener. Handlers call verifyListener without
 * a null check, so setSceneListener must have run before the first ack arrives.
 */
public class RealNameVerifyScene implements Scene, WsChannelListener {

    /**
     * Instruction names are compared with getInst() of incoming commands and of the requests that
     * acks carry, and wantReceiveInst admits exactly these five.
     */
    public static final String CMD_REAL_NAME_AUTH = "real_name_auth";

    public static final String CMD_FORCE_OFFLINE = "force_offline";

    public static final String CMD_GUARDIAN_CONFIRM = "guardian_confirm";

    public static final String CMD_CHECK_REAL_NAME_AUTH = "check_real_name_auth";

    public static final String CMD_FORCE_OFFLINE_RESULT = "force_offline_result";

    /**
     * Extra key read from every ack after dispatch, whichever command produced it.
     */
    public static final String KEY_ADULT = "is_adult";

    /**
     * Sent as auth_type with the auth request and read back from the echoed request, so the ack
     * reaches handlerRealNameResult for 1 and handlerGuardianResult for 2.
     */
    public static final int AUTH_TYPE_REAL_NAME = 1;

    public static final int AUTH_TYPE_GUARDIAN = 2;

    /**
     * Static, so it is shared by all instances. It starts false and changes only when an ack's
     * extra map contains is_adult; otherwise it keeps its last value.
     */
    public static boolean adult = false;

    public static final String SCENE_NAME = RealNameVerifyScene.class.getSimpleName();

    public static final String TAG = SCENE_NAME;

    @Override
    public String getSceneName() {
        return SCENE_NAME;
    }

    @Override
    public void setSceneListener(Listener listener) {
        // Any listener that is not a VerifyListener is replaced by a lambda that only logs, so
        // after this call verifyResult always has a target.
        if(listener instanceof VerifyListener) {
            verifyListener = (VerifyListener) listener;
        } else {
            verifyListener = (result, data) -> {
                LogUtils.d(TAG, " verifyListener " + result.code + "  " +result.message);
            };
        }
    }

    private VerifyListener verifyListener;

    /**
     * Receives SUCCESS, CANCEL, FAIL or a server code and message, together with the ack's extra
     * object or an empty map.
     */
    public interface VerifyListener extends Listener {

        void verifyResult(Result result, Map<String, Object> data);
    }

    //隐私协议
    public static String CHILD_PROTOCOL = "https://www.game-agreements.example/agreement/cloudgame_privacy_agreement_for_children.html";

    /**
     * These four statics are overwritten from the check ack, but only when its code is 0 and the
     * user is already verified.
     */
    public static String USER_PROTOCOL = "https://www.game-agreements.example/agreement/user_service_agreement.html";

    public static String PRIVATE_PROTOCOL = "https://www.game-agreements.example/agreement/user_privacy_agreement.html";

    public static String IDENTIFICATION_PROTOCOL = "https://www.game-agreements.example/agreement/cloudgame_identification.html";


    /**
     * Registering in the constructor means each new instance starts receiving channel callbacks,
     * filtered by wantReceiveInst and listenEvents.
     */
    public RealNameVerifyScene() {
        WsChannelManager.inst().registerWsChannelListener(this);
    }

    /**
     * Holds the identity number typed into the real-name dialog at the last submit. It is later
     * sent by guardianConfirm and shown masked in the success dialog.
     */
    public String currentVerifyId = "";

    private String currentVerifyName = "";

    private String currentGuardianId = "";

    private String currentGuardianName = "";


    /**
     * Copy of the agreement checkbox state taken at the last real-name submit; the auth request is
     * sent only when it is true.
     */
    private boolean checked = false;

    /**
     * 检查实名认证与是否成年
     */
    public void checkRealName() {
        // The reply is routed by handleMessageAck to handlerCheckRealName.
        LogUtils.d(TAG, "checkRealName");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_CHECK_REAL_NAME_AUTH);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        WsChannelManager.inst().sendMsg(router, cmd);
    }

    /**
     * 实名认证
     */
    public void auth(String name, String number, int authType) {
        // One command serves both the user's own identity and the guardian's. authType travels
        // with the request, so the ack can be told apart later.
        LogUtils.d(TAG, "auth");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_REAL_NAME_AUTH);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putExtra("identity_name", name);
        cmd.putExtra("identity_number", number);
        cmd.putExtra("auth_type", authType);
        WsChannelManager.inst().sendMsg(router, cmd);
    }

    /**
     *  监护人确认
     */
    public void guardianConfirm(String guardianIdentifyNumber) {
        // Its ack is handled by handlerGuardianConfirm, which closes the confirmation dialog
        // whatever the result.
        LogUtils.d(TAG, "guardianConfirm");
        WsChannelRouter router = WsChannelRouter.Open;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_GUARDIAN_CONFIRM);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        cmd.putExtra("identity_number", guardianIdentifyNumber);
        WsChannelManager.inst().sendMsg(router, cmd);
    }

    private void sendAddictionResult() {
        LogUtils.d(TAG, "sendAddictionResult");
        // Goes on the Health router rather than Open, and is sent each time showAddictionDialog
        // shows or re-shows its dialog.
        WsChannelRouter router = WsChannelRouter.Health;
        WsChannelCmd cmd = WsChannelCmd.create(router.name, CMD_FORCE_OFFLINE_RESULT);
        cmd.putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().getSdkConfig()));
        WsChannelManager.inst().sendMsg(router, cmd);
    }

    // ------------------------- ws callback -------------------------------
    @Override
    public boolean replyAckBySelf(WsChannelCmd cmd) {
        return false;
    }

    @Override
    public void onMessageReceiveCmd(WsChannelCmd cmd) {
        handleMessageCmd(cmd);
    }

    /**
     * Only force_offline is acted on; any other pushed command is logged and dropped.
     */
    private void handleMessageCmd(WsChannelCmd cmd) {
        LogUtils.i(TAG, "handleMessageCmd:" + cmd.toJson());
        String inst = cmd.getInst();
        if (CMD_FORCE_OFFLINE.equals(inst)) {
            showAddictionDialog(cmd);//防沉迷下线提示
        }
    }

    @Override
    public void onMessageReceiveAck(Ack ack) {
        handleMessageAck(ack);
    }

    private void handleMessageAck(Ack ack) {
        LogUtils.i(TAG, "handleMessageAck:" + ack.toJson());
        // Dispatch uses the request echoed inside the ack, since that is where the original
        // instruction name lives.
        WsChannelCmd req = ack.getReq();
        String inst = req.getInst();
        if (CMD_CHECK_REAL_NAME_AUTH.equals(inst)) {   //检查实名信息返回消息
            handlerCheckRealName(ack);
        } else if (CMD_REAL_NAME_AUTH.equals(inst)) {// 实名认证返回消息
            // auth_type defaults to -1, so a request without it matches neither type and no
            // handler runs. The code is read as a double and cast: 4047.0 becomes 4047, and a
            // missing code becomes -1.
            int authType = req.getExtraInt("auth_type", -1);
            int code = (int) ack.getExtraDouble("code", -1);
            String message = ack.getExtraString("message");
            if (AUTH_TYPE_REAL_NAME == authType) {
                handlerRealNameResult(code, ack, message);
            } else if (AUTH_TYPE_GUARDIAN == authType) {
                handlerGuardianResult(code, message, ack);
            }
        } else if (CMD_GUARDIAN_CONFIRM.equals(inst)) { //监护信息确认返回消息
            handlerGuardianConfirm(ack);
        }
        // This runs after the handlers above, so a verifyResult fired during dispatch sees adult
        // as it was before this ack.
        Map<String, Object> extra = ack.getExtraMap();
        if(extra != null && extra.containsKey(KEY_ADULT)) {
            adult = ack.getExtraBoolean(KEY_ADULT);
        }
    }

    @Override
    public void onWsChannelStateChange(ConnectionState state, int errorCode, ConnectionState oldState) {

    }

    /**
     * 处理checkRealName的信息
     *
     * @param ack ack
     */
    private void handlerCheckRealName(Ack ack) {
        // Code 0 means the query succeeded. Any other code, -1 when absent, is passed to the
        // listener as-is.
        int code = (int) ack.getExtraDouble("code", -1);
        String message = ack.getExtraString("message");
        if(code == 0) {
            boolean verified = ack.getExtraBoolean("is_verified"); //是否实名
            if (verified) {
                // Agreement links are replaced only on the verified branch; an unverified user
                // keeps the current values.
                USER_PROTOCOL = ack.getExtraString("user_agreement");
                PRIVATE_PROTOCOL = ack.getExtraString("privacy_agreement");
                IDENTIFICATION_PROTOCOL = ack.getExtraString("auth_agreement");
                CHILD_PROTOCOL = ack.getExtraString("children_agreement");
                // When the ack carries an offline title and content, the offline dialog takes over
                // and the listener is not told SUCCESS.
                if(!showAddictionDialog(ack)) {
                    verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());
                }
            } else {
                showRealNameDialog(ack);
            }
        } else {
            LogUtils.d(TAG, "查询实名认证异常:" + code + " " + message);
            verifyListener.verifyResult(Result.create(code, message), ack.getExtraObj());
        }
    }

    /**
     * Returns true only when title and content are both non-empty. The dialog is built once and
     * then re-shown, so later calls keep the first title, content and the first ack's seq for the
     * exit button, which sends exit scene 5.
     */
    private boolean showAddictionDialog(final Ack ack) {
        final String title = ack.getExtraString("title");
        final String content = ack.getExtraString("content");
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            // The report is made before the show-or-reuse decision, so it is sent on every
            // qualifying call, including re-shows.
            MonitorHelper.AntiAddictionReporter.reportAntiAddictionOfflineWarning(ack.getSeq(), String.valueOf(System.currentTimeMillis()), title + ":" + content);

            if (addictionDialog == null) {
                DialogInfo.TipsDialogInfo tipsInfo = new DialogInfo.TipsDialogInfo() {
                    @Override
                    public void onTipsBtnClick() {
                        sendExitGameMsg(ack.getSeq(), 5);
                    }
                };
                tipsInfo.titleRes = title;
                tipsInfo.contentRes = content;
                addictionDialog = DialogUtil.showExitTipsDialog(AppLifecycle.getCurrentAt(), tipsInfo);
            } else {
                if (!addictionDialog.isShowing() ) {
                    addictionDialog.show();
                }
            }
            // Sent whether the dialog was just built, re-shown or already visible.
            sendAddictionResult();
            return true;
        }
        return false;
    }

    private void showRealNameDialog(final Ack ack) {
        // Only a dialog that is currently showing blocks this. A stored but hidden dialog is
        // replaced by a new one.
        if(verifyDialog != null && verifyDialog.isShowing() ) return;
        DialogInfo.RealNameDialogInfo realNameDialogInfo = new DialogInfo.RealNameDialogInfo() {
            @Override
            public void onLinkClicked(View view, String url) {
                startAt(url);
            }

            @Override
            public void onBtnClick(DialogInfo.RealNameDialogInfo info) {
                LogUtils.i(TAG, "start real name");
                // The checkbox value comes from the info passed to the callback and is stored
                // before deciding whether to submit.
                checked = info.isChecked;
                if(checked) {
                    MonitorHelper.AntiAddictionReporter.reportRealNameVerifySubmit(ack.getSeq());
                    // The button and fields stay locked until the auth ack arrives; only the
                    // failure branch of handlerRealNameResult unlocks them.
                    verifyDialogView.updateConfirm(str(R.string.verify_real_name_info_ing), false, R.drawable.dg_btn_loading);
                    verifyDialogView.setEditEnable(false);
                    currentVerifyName = verifyDialogView.getEdTopContent();
                    currentVerifyId = verifyDialogView.getEdBottomContent();
                    LogUtils.i(TAG," real name: " + StringUtil.getProtectNameStr(currentVerifyName) + " id:" + StringUtil.getProtectIdStr(currentVerifyId));
                    auth(currentVerifyName, currentVerifyId, AUTH_TYPE_REAL_NAME);
                } else {
                    CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.read_the_protocol), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCloseBtnClick() {
                LogUtils.i(TAG, "onCloseBtnClick  close realName");
                // Closing asks for confirmation: the left button exits the game with scene 1, and
                // the right button closes only this prompt, leaving the verify dialog in place.
                cancelRealNameDialog = DialogUtil.showCancelVerifyDialog(AppLifecycle.getCurrentAt(), new DialogInfo.CancelDialogInfo() {
                    @Override
                    public void onLeftBtnClick() {
                        sendExitGameMsg(ack.getSeq(), 1);
                    }

                    @Override
                    public void onRightBtnClick() {
                        closeCancelVerifyDialog();
                    }
                });
            }
        };
        verifyDialog = DialogUtil.showRealNameDialog(AppLifecycle.getCurrentAt(), realNameDialogInfo);
        // The view is kept so handlerRealNameResult can unlock and relabel the button when
        // verification fails.
        verifyDialogView = verifyDialog.content;
    }

    /**
     * Code 0 closes the real-name dialog and, per need_guardian, either opens the guardian dialog
     * or ends the flow. Any other code unlocks the form for another try and toasts the server
     * message.
     */
    private void handlerRealNameResult(int code, Ack ack, String message) {
        if(code == 0) {
            //实名成功
            MonitorHelper.AntiAddictionReporter.reportRealNameVerifyResult(ack.getSeq(), "success", 0, "");
            closeVerifyDialog();
            // 是否需要填写监护人
            boolean needGuardian = ack.getExtraBoolean("need_guardian");
            // When guardian info is needed, the listener gets no result here; the flow continues
            // in the guardian dialog.
            if(needGuardian) {
                showGuardianDialog(ack);
            } else {
                if(!showAddictionDialog(ack)) {
                    verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());
                }
            }
            // The success toast appears whichever branch was taken above, including when the
            // offline dialog is shown.
            CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.verify_real_name_info_suc), Toast.LENGTH_SHORT).show();
        } else {
            verifyDialogView.setEditEnable(true);
            verifyDialogView.updateConfirm(str(R.string.verify_now), true, 0);//实名失败
            CustomToast.makeText(AppLifecycle.getCurrentAt(), message, Toast.LENGTH_SHORT).show();
            MonitorHelper.AntiAddictionReporter.reportRealNameVerifyResult(ack.getSeq(), "fail", code, message);
        }
    }


    /**
     * Each close helper dismisses and clears its field only while the dialog is showing; a hidden
     * dialog stays referenced.
     */
    private ContentDialog<VerifyView> verifyDialog;
    private VerifyView verifyDialogView;
    private Dialog cancelRealNameDialog;
    private ContentDialog<VerifyView> guardianDialog;
    private VerifyView guardianDialogView;
    private Dialog cancelGuardianDialog;
    private Dialog guardianConfirmDialog;
    private Dialog sucDialog;
    private Dialog failDialog;
    private Dialog addictionDialog;

    /**
     * Unlike showRealNameDialog, this builds a new dialog on every call without checking for one
     * already shown. Closing it asks for confirmation; quitting sends exit scene 2.
     */
    private void showGuardianDialog(final Ack ack) {
        MonitorHelper.AntiAddictionReporter.reportRealNameGuardianShow(ack.getSeq());
        // 填写监护人的信息
        guardianDialog = DialogUtil.showGuardianDialog(AppLifecycle.getCurrentAt(), new DialogInfo.RealNameDialogInfo() {
            @Override
            public void onBtnClick(DialogInfo.RealNameDialogInfo info) {
                // Locks the form as the real-name dialog does, then sends the guardian's name and
                // number with auth_type 2.
                guardianDialogView.updateConfirm(str(R.string.verify_real_name_info_ing), false, R.drawable.dg_btn_loading);
                guardianDialogView.setEditEnable(false);
                currentGuardianName = guardianDialogView.getEdTopContent();
                currentGuardianId = guardianDialogView.getEdBottomContent();
                auth(currentGuardianName, currentGuardianId, AUTH_TYPE_GUARDIAN);
            }

            @Override
            public void onCloseBtnClick() {
                LogUtils.i(TAG, "onCloseBtnClick  close realName");
                cancelGuardianDialog = DialogUtil.showCancelGuardianDialog(AppLifecycle.getCurrentAt(), new DialogInfo.CancelDialogInfo() {
                    @Override
                    public void onLeftBtnClick() {
                        sendExitGameMsg(ack.getSeq(), 2);
                    }

                    @Override
                    public void onRightBtnClick() {
                        closeCancelGuardianDialog();
                    }
                });
            }
        });
        guardianDialogView = guardianDialog.content;
    }

    /**
     * On success the guardian dialog closes and a protocol dialog opens. Disagreeing shows a
     * failure tips dialog whose back button reopens the real-name dialog with this ack and whose
     * main button exits with scene 3. Agreeing needs the checkbox and then sends guardianConfirm.
     */
    private void handlerGuardianResult(int code, String msg, Ack ack) {
        if(code == 0) {
            closeGuardianDialog();
            guardianConfirmDialog = DialogUtil.showCancelRealNameDialog(AppLifecycle.getCurrentAt(), new DialogInfo.ProtocolDialogInfo() {
                @Override
                public void onLeftBtnClick(DialogInfo.ProtocolDialogInfo info) {
                    closeGuardianConfirmDialog();
                    DialogInfo.TipsDialogInfo tipsInfo = new DialogInfo.TipsDialogInfo() {
                        @Override
                        public void onTipsBackClick() {
                            closeFailDialog();
                            showRealNameDialog(ack);
                        }

                        @Override
                        public void onTipsBtnClick() {
                            sendExitGameMsg(ack.getSeq(), 3);
                        }
                    };
                    tipsInfo.contentRes = str(R.string.delete_guardian_info);
                    failDialog = DialogUtil.showFailTipsDialog(AppLifecycle.getCurrentAt(), tipsInfo);
                    MonitorHelper.AntiAddictionReporter.reportRealNameGuardianResult(ack.getSeq(), "disagree", code, msg);
                }

                @Override
                public void onRightBtnClick(DialogInfo.ProtocolDialogInfo info) {
                    if(info.isChecked) {
                        LogUtils.d(TAG, "currentId: " + StringUtil.getProtectIdStr(currentVerifyId));
                        // The number sent is currentVerifyId, taken from the real-name dialog, not
                        // the guardian number entered afterwards.
                        guardianConfirm(currentVerifyId);
                    } else {
                        CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.read_the_child_protocol), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onLinkClicked(View view, String url) {
                    startAt(url);
                }
            });
            CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.verify_real_name_info_suc), Toast.LENGTH_SHORT).show();
        } else {
            // Failure unlocks the guardian form. Codes 4046 and 4047 get their own strings, 4047
            // as a long toast, and every other code gets a generic failure toast.
            guardianDialogView.setEditEnable(true);
            guardianDialogView.updateConfirm(str(R.string.verify_now), true, 0);

            if(code == 4046) {
                CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.guardian_is_minor), Toast.LENGTH_SHORT).show();
            } else if(code == 4047) {
                CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.guardian_need_change), Toast.LENGTH_LONG).show();
            } else {
                CustomToast.makeText(AppLifecycle.getCurrentAt(), str(R.string.verify_real_name_info_fail), Toast.LENGTH_SHORT).show();
            }
            MonitorHelper.AntiAddictionReporter.reportRealNameGuardianResult(ack.getSeq(), "quit", code, msg);
        }
    }


    private void handlerGuardianConfirm(Ack ack) {
        // The confirmation dialog is closed before the code is checked, so it goes away on success
        // and on failure.
        final int code = (int) ack.getExtraDouble("code", -1);
        final String message = ack.getExtraString("message");
        closeGuardianConfirmDialog();
        if(code == 0) {
            DialogInfo.TipsDialogInfo tipsInfo = new DialogInfo.TipsDialogInfo() {
                @Override
                public void onTipsBtnClick() {
                    // The success report and the listener call wait for the user to tap the
                    // success dialog, so the flow is not finished until then.
                    MonitorHelper.AntiAddictionReporter.reportRealNameGuardianResult(ack.getSeq(), "success", code, message);
                    closeSucDialog();
                    if(!showAddictionDialog(ack)) {
                        verifyListener.verifyResult(Result.SUCCESS, ack.getExtraObj());
                    }
                }
            };

            // The format string takes three masked values, in order: the user's name, the user's
            // id and the guardian's name.
            tipsInfo.contentRes = String.format(str(R.string.verify_complete_content),
                    StringUtil.getProtectNameStr(currentVerifyName),
                    StringUtil.getProtectIdStr(currentVerifyId),
                    StringUtil.getProtectNameStr(currentGuardianName));
            sucDialog = DialogUtil.showSuccessTipsDialog(AppLifecycle.getCurrentAt(), tipsInfo);
        } else {
            // Mirrors the disagree path of handlerGuardianResult, except that quitting reports
            // exit scene 4.
            DialogInfo.TipsDialogInfo tipsInfo = new DialogInfo.TipsDialogInfo() {
                @Override
                public void onTipsBackClick() {
                    closeFailDialog();
                    showRealNameDialog(ack);
                }

                @Override
                public void onTipsBtnClick() {
                    sendExitGameMsg(ack.getSeq(), 4);
                }
            };

            tipsInfo.contentRes = str(R.string.delete_guardian_info);
            failDialog = DialogUtil.showFailTipsDialog(AppLifecycle.getCurrentAt(), tipsInfo);
            MonitorHelper.AntiAddictionReporter.reportRealNameGuardianResult(ack.getSeq(), "fail", code, message);

        }

    }

    // -----------------------  ws callback --------------------------------- //

    @Override
    public boolean wantReceiveInst(String inst) {
        // The list is built on each call, and membership is an exact, case-sensitive string match.
        List<String> allowList = Arrays.asList(CMD_CHECK_REAL_NAME_AUTH, CMD_FORCE_OFFLINE, CMD_GUARDIAN_CONFIRM, CMD_FORCE_OFFLINE_RESULT, CMD_REAL_NAME_AUTH);
        return allowList.contains(inst);
    }

    @Override
    public List<String> listenEvents() {
        // Subscribes to both routers because force_offline traffic uses Health while verification
        // uses Open.
        return Arrays.asList(WsChannelRouter.Open.name, WsChannelRouter.Health.name );
    }


    private String str(int strId) {
        // Strings are loaded from the plugin package's resources, with the current activity as
        // context. A null or empty result becomes "".
        String s = ZeusTransformUtils.getResources(AppLifecycle.getCurrentAt(), "jaldalix.plugin.cloudgame").getString(strId);
        if (!TextUtils.isEmpty(s)) return s;
        return "";
    }

    /**
     * Does nothing but log when there is no current activity.
     */
    private void startAt(String url) {
        Activity current = AppLifecycle.getCurrentAt();
        if(current != null) {
            Intent intent = new Intent(current, WebViewActivity.class);
            intent.putExtra(WebViewActivity.KEY_URL, url);
            ZeusTransformUtils.startActivity(current, intent, "jaldalix.plugin.cloudgame");
        }
        LogUtils.d(TAG,"current " + current);
    }

    /**
     * The game exit runs first, and the outcome is reported only in its callback. On success the
     * listener gets CANCEL with an empty map, and exitScene becomes the report code: 1 as a verify
     * result, 2 to 5 as a guardian result, any other value unreported. On failure the listener
     * gets FAIL, except when the code equals APP_VERSION_NOT_SUPPORT.
     */
    private void sendExitGameMsg(final String seqId, final int exitScene) {
        //关闭云游戏
        GameScene scene = SceneUtils.getScene(GameScene.class);
        scene.exitCloud(new CallBack<Result>() {
            @Override
            public void onResult(Result result) {
                if(result.isSuccess()) {
                    verifyListener.verifyResult(Result.CANCEL, new HashMap<String, Object>());
                    if(exitScene == 1) {
                        MonitorHelper.AntiAddictionReporter.reportRealNameVerifyResult(seqId, "quit", exitScene, "quit");
                    } else if(exitScene == 2 || exitScene == 3 || exitScene == 4 || exitScene == 5) {
                        MonitorHelper.AntiAddictionReporter.reportRealNameGuardianResult(seqId, "quit", exitScene,  "quit");
                    }
                } else {
                    if(Result.APP_VERSION_NOT_SUPPORT.code != result.code) {
                        verifyListener.verifyResult(Result.FAIL, new HashMap<String, Object>());
                    }
                }
            }
        });
    }

    /**
     * Because the field is cleared only when the dialog was showing, a hidden dialog stays
     * referenced, and showRealNameDialog then builds a new one.
     */
    private void closeVerifyDialog() {
        if(verifyDialog != null && verifyDialog.isShowing()) {
            verifyDialog.dismiss();
            verifyDialog = null;
        }
    }

    private void closeCancelVerifyDialog() {
        if(cancelRealNameDialog != null && cancelRealNameDialog.isShowing()) {
            cancelRealNameDialog.dismiss();
            cancelRealNameDialog = null;
        }
    }


    private void closeGuardianDialog() {
        if(guardianDialog != null && guardianDialog.isShowing()) {
            guardianDialog.dismiss();
            guardianDialog = null;
        }
    }

    private void closeCancelGuardianDialog() {
        if(cancelGuardianDialog != null && cancelGuardianDialog.isShowing()) {
            cancelGuardianDialog.dismiss();
            cancelGuardianDialog = null;
        }
    }


    private void closeGuardianConfirmDialog() {
        if(guardianConfirmDialog != null && guardianConfirmDialog.isShowing()) {
            guardianConfirmDialog.dismiss();
            guardianConfirmDialog = null;
        }
    }

    private void closeSucDialog() {
        if(sucDialog != null && sucDialog.isShowing()) {
            sucDialog.dismiss();
            sucDialog = null;
        }
    }

    private void closeFailDialog() {
        if(failDialog != null && failDialog.isShowing()) {
            failDialog.dismiss();
            failDialog = null;
        }
    }
}
