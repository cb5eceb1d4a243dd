/*
 * Builds and shows the cloud-game dialogs. The named entry points (success, fail, exit, remind,
 * cancel and real-name variants) fill the caller's DialogInfo with localized strings and icon ids,
 * then pass it to one of four builders. Each builder creates a dialog with the plugin's dialog
 * style, attaches a view, copies the cancel flags and routes view clicks to the info's callbacks.
 * Every method first calls PatchProxy.proxy with its arguments and returns the proxied result
 * instead of running its body when that result is non-null. Each show method displays the dialog
 * before returning it, and no click listener dismisses it, so callers keep the returned dialog and
 * close it themselves, for example with dismiss.
 */
package jaldalix.optional.cloudgame;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.bytedance.cloudplay.gamesdk.impl.scene.RealNameVerifyScene;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class DialogUtil {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Log tag for the null-info messages of the cancel and form entry points.
     */
    public static final String TAG = "DialogUtil";


    /**
     * Does nothing for a null dialog or one that is not showing, so it can be called repeatedly or
     * after the user already closed the dialog.
     */
    public static void dismiss(Dialog dialog) {
        if (PatchProxy.proxy(new Object[]{dialog}, null, changeQuickRedirect, true, "da84ef3c8d7e5c13e2dda20e80b8db0f") != null) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sets icon, button and title on the caller's info and leaves contentRes as the caller set it.
     * Info must be non-null, since its fields are written without a check, and the caller's
     * onTipsBtnClick decides what the button does.
     */
    public static Dialog showSuccessTipsDialog(Context context, DialogInfo.TipsDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "a41cbc5d4c38da59ae8be079c2574109");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        // The context is wrapped for the "jaldalix.plugin.cloudgame" package and ids go through
        // mapRes before any lookup, so text and drawables come from that package.
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_confirm, "drawable", "ic_confirm");
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.i_know, "string", "i_know"));
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_complete, "string", "verify_complete"));
        return showTipsDialog(wrappedContext, info);
    }

    /**
     * Same path as the success dialog, but it also overwrites contentRes, so any content the
     * caller set is replaced.
     */
    public static Dialog showFailTipsDialog(Context context, DialogInfo.TipsDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "27d94e13d787e12515b1bae129887f39");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_warning, "drawable", "ic_warning");
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_fail, "string", "verify_fail"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.delete_guardian_info, "string", "delete_guardian_info"));
        // Turns on the close control in showTipsDialog, whose listener forwards to the info's
        // onTipsBackClick.
        info.showBack = true;
        return showTipsDialog(wrappedContext, info);
    }

    /**
     * Sets only the icon and the button text. Title and content are whatever the caller already
     * put on the info, so an unset title reaches the view as null.
     */
    public static Dialog showExitTipsDialog(Context context, DialogInfo.TipsDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "b7e40c90f97ea2381415cb74e50511c8");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_remind, "drawable", "ic_remind");
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        return showTipsDialog(wrappedContext, info);
    }

    /**
     * Differs from showExitTipsDialog only in the button text and likewise relies on the caller
     * for title and content.
     */
    public static Dialog showRemindTipsDialog(Context context, DialogInfo.TipsDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "a6e8dc99b8142c9c127440e371354ee8");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        info.tipsResId = ZeusTransformUtils.mapRes(R.drawable.ic_remind, "drawable", "ic_remind");
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.i_know, "string", "i_know"));
        return showTipsDialog(wrappedContext, info);
    }

    /**
     * Unlike the tips entry points, a null info is logged and yields null with no dialog shown;
     * the wrapped context is created before that check.
     */
    public static Dialog showCancelRealNameDialog(Context context, DialogInfo.ProtocolDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "f927f8dfd1c92cde42cf9fe71fde0850");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.agree, "string", "agree"));
        info.leftBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.un_agree, "string", "un_agree"));
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_confirm_title, "string", "guardian_confirm_title"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_confirm_content, "string", "guardian_confirm_content"));
        // The protocol_child text is used as a format string with CHILD_PROTOCOL as its single
        // argument, and the result becomes the link hint handed to setAgreementHint.
        info.protocolHint = String.format(getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.protocol_child, "string", "protocol_child")), RealNameVerifyScene.CHILD_PROTOCOL);
        return showProtocolDialog(wrappedContext, info);
    }

    /**
     * Fills a two-button dialog: exit text on the left, back_guardian text on the right. These are
     * routed by showButtonsDialog to onLeftBtnClick and onRightBtnClick, and a null info returns
     * null.
     */
    public static Dialog showCancelGuardianDialog(Context context, DialogInfo.CancelDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "4594a5012e3ada1eda6139d5f6543692");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.back_guardian, "string", "back_guardian"));
        info.leftBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_cancel_title, "string", "guardian_cancel_title"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_cancel_content, "string", "guardian_cancel_content"));
        return showButtonsDialog(wrappedContext, info);
    }

    /**
     * Same shape as showCancelGuardianDialog but with the verify texts on the right button, title
     * and content.
     */
    public static Dialog showCancelVerifyDialog(Context context, DialogInfo.CancelDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "5a94fb2da38dabc4e589ae0de4c999bc");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showCancelRealNameDialog dialogInfo is null");
            return null;
        }
        info.rightBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.back_verify, "string", "back_verify"));
        info.leftBtnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.exit_game, "string", "exit_game"));
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_cancel_title, "string", "verify_cancel_title"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_cancel_content, "string", "verify_cancel_content"));
        return showButtonsDialog(wrappedContext, info);
    }

    /**
     * Fills the guardian form texts and forces showProtocolHintLayout to false, so
     * setProtocolState receives false whatever the caller set. Prefilled entries and
     * btnResDrawable stay as the caller left them.
     */
    public static ContentDialog<VerifyView> showGuardianDialog(Context context, DialogInfo.RealNameDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "7a074baa642f0f416efae1d1980d873c");
        if (proxy != null) {
            return (ContentDialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showGuardianDialog dialogInfo is null");
            return null;
        }
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_title, "string", "guardian_title"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_content, "string", "guardian_content"));
        info.edTopHintContent = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_hint_real_name, "string", "guardian_hint_real_name"));
        info.edBottomHintContent = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.guardian_hint_real_id, "string", "guardian_hint_real_id"));
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_now, "string", "verify_now"));
        info.showProtocolHintLayout = false;
        return showRealNameFormDialog(wrappedContext, info);
    }

    /**
     * Real-name variant of the form: it sets showProtocolHintLayout to true and builds
     * protocolHint from protocol_real_name. The identification, user and private protocol
     * constants are supplied in that order, so reordering them changes which constant fills each
     * placeholder.
     */
    public static ContentDialog<VerifyView> showRealNameDialog(Context context, DialogInfo.RealNameDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "9424ac9b21fcbd1f9cb8249b5df3e966");
        if (proxy != null) {
            return (ContentDialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (info == null) {
            Log.d(TAG, "showRealNameDialog dialogInfo is null");
            return null;
        }
        info.titleRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_title, "string", "verify_title"));
        info.contentRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_content, "string", "verify_content"));
        info.edTopHintContent = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_hint_real_name, "string", "verify_hint_real_name"));
        info.edBottomHintContent = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_hint_real_id, "string", "verify_hint_real_id"));
        info.btnRes = getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.verify_now, "string", "verify_now"));
        info.showProtocolHintLayout = true;
        info.protocolHint = String.format(getString(wrappedContext, ZeusTransformUtils.mapRes(R.string.protocol_real_name, "string", "protocol_real_name")),
                RealNameVerifyScene.IDENTIFICATION_PROTOCOL,
                RealNameVerifyScene.USER_PROTOCOL,
                RealNameVerifyScene.PRIVATE_PROTOCOL);
        return showRealNameFormDialog(wrappedContext, info);
    }

    /**
     * Shared builder for the four tips entry points. Texts and flags are read from info once, at
     * build time, so later field changes on info do not update the shown view; only the clicks
     * reach info afterwards.
     */
    public static Dialog showTipsDialog(Context context, final DialogInfo.TipsDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "14f45a9c06de9c16891114944a340fe2");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // All four builders use the same mapped dialog style, and the view is created with the
        // same wrapped context.
        Dialog dialog = new Dialog(wrappedContext, ZeusTransformUtils.mapRes(R.style.dialog, "style", "dialog"));
        final CloudTipView tipsView = new CloudTipView(wrappedContext);
        dialog.setContentView(tipsView);
        // Both flags default to false in BaseDialogInfo, so unless the caller changes them,
        // neither an outside touch nor the back key cancels the dialog and it stays up until
        // dismissed.
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);
        tipsView.setCloseButton(info.showBack, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "fcc767bfe8cd875b92c92b557f033f3f") != null) {
                    return;
                }
                info.onTipsBackClick();
            }
        });
        // btnRes goes to the view twice, here with the title, content and icon and again in
        // setButton with the click listener.
        tipsView.setContentWithButtonText(info.titleRes, info.contentRes, info.tipsResId, info.btnRes);
        tipsView.setButton(info.btnRes, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "81ae774f613de7be7b31bdcf2750117f") != null) {
                    return;
                }
                info.onTipsBtnClick();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Two-button builder: the title and content go to ConfirmView, then the left and right texts
     * are attached with listeners that call the info's no-argument callbacks.
     */
    public static Dialog showButtonsDialog(Context context, final DialogInfo.CancelDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "c46c060d195f2cd079e7d2024d3a48b1");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Dialog dialog = new Dialog(wrappedContext, ZeusTransformUtils.mapRes(R.style.dialog, "style", "dialog"));
        ConfirmView buttonsView = new ConfirmView(wrappedContext);
        dialog.setContentView(buttonsView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        buttonsView.setTitle(info.titleRes);
        buttonsView.setContent(info.contentRes);

        buttonsView.setButtons(info.leftBtnRes, info.rightBtnRes, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "f3dbb3a0a61622b8a2eca205f4f0b358") != null) {
                    return;
                }
                info.onLeftBtnClick();
            }
        }, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "ef205a740b4d7a8a6871857c4ef34f43") != null) {
                    return;
                }
                info.onRightBtnClick();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Agreement builder: it works like showButtonsDialog but adds a link hint and a checkbox. Both
     * button callbacks receive the info itself, so they can read isChecked as last written by the
     * checkbox listener.
     */
    public static Dialog showProtocolDialog(Context context, final DialogInfo.ProtocolDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "f3cf61c7416f60586e9ec00207f9b846");
        if (proxy != null) {
            return (Dialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Dialog dialog = new Dialog(wrappedContext, ZeusTransformUtils.mapRes(R.style.dialog, "style", "dialog"));
        final AgreementView protocolView = new AgreementView(wrappedContext);
        dialog.setContentView(protocolView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);

        protocolView.setTitle(info.titleRes);
        protocolView.setContent(info.contentRes);

        // The first argument here is the literal false, whereas the form builder passes
        // info.isChecked to setProtocolState. Link taps are forwarded to info.onLinkClicked, which
        // ProtocolDialogInfo makes abstract.
        protocolView.setAgreementHint(false, info.protocolHint, new LinkTextView.OnLinkClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onLinkClick(View v, String url) {
                if (PatchProxy.proxy(new Object[]{v, url}, this, changeQuickRedirect, false, "4ba46b6ea5dc248a5d14c4d9d4ebb263") != null) {
                    return;
                }
                info.onLinkClicked(v, url);
            }
        });
        protocolView.setProtocolCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into info so that the button callbacks see the current
                // state.
                info.isChecked = isChecked;
            }
        });

        protocolView.setButtons(info.leftBtnRes, info.rightBtnRes, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "f3dba7e4cd8a3874acebca0611fc1e18") != null) {
                    return;
                }
                info.onLeftBtnClick(info);
            }
        }, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View view) {
                if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, "eb013a5d65abee44a88536afa96051b0") != null) {
                    return;
                }
                info.onRightBtnClick(info);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Form builder behind both the guardian and the real-name entry points; it returns a
     * ContentDialog typed to VerifyView, filled with setContent. Texts and prefilled entries are
     * copied into the view once, and the view's entries are read back only when the confirm button
     * is pressed.
     */
    public static ContentDialog<VerifyView> showRealNameFormDialog(Context context, final DialogInfo.RealNameDialogInfo info) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, info}, null, changeQuickRedirect, true, "e2755cff3bface254b990cb8b810dab6");
        if (proxy != null) {
            return (ContentDialog) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        ContentDialog<VerifyView> dialog = new ContentDialog<>(wrappedContext, ZeusTransformUtils.mapRes(R.style.dialog, "style", "dialog"));
        final VerifyView realNameView = new VerifyView(wrappedContext);
        dialog.setContent(realNameView);
        dialog.setCanceledOnTouchOutside(info.cancelOnTouchOutside);
        dialog.setCancelable(info.cancelable);
        realNameView.setTitle(info.titleRes);
        realNameView.setContent(info.contentRes);
        realNameView.setEdTopHint(info.edTopHintContent);
        realNameView.setEdBottomHint(info.edBottomHintContent);
        realNameView.setEdTopContent(info.edTopContent);
        realNameView.setEdBottomContent(info.edBottomContent);
        // The two clear icons empty only their own view field. Info keeps its old value until the
        // next confirm click copies the fields back.
        realNameView.setTopCloseImgListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "aa7936d032b9b9d1581b2bee271e8d50") != null) {
                    return;
                }
                realNameView.setEdTopContent("");
            }
        });
        realNameView.setBottomCloseImgListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "010aca1b492a24ec2b018d3ac4e3356a") != null) {
                    return;
                }
                realNameView.setEdBottomContent("");
            }
        });
        // Visibility flag, current checked state and hint all come from info. Link taps go to
        // info.onLinkClicked, which is a no-op in RealNameDialogInfo unless overridden.
        realNameView.setProtocolState(info.showProtocolHintLayout, info.isChecked, info.protocolHint, new LinkTextView.OnLinkClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onLinkClick(View v, String url) {
                if (PatchProxy.proxy(new Object[]{v, url}, this, changeQuickRedirect, false, "e921db42dc01eba08eb2d093e5022184") != null) {
                    return;
                }
                info.onLinkClicked(v, url);
            }
        });

        realNameView.setCloseListener(new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "4df9bf09f51482cf4896a1967fb21236") != null) {
                    return;
                }
                info.onCloseBtnClick();
            }
        });
        // The second argument is true only when both prefilled entries are non-empty. With the
        // defaults "" and "" it is false, and with "A" and "" it is still false; TextUtils.isEmpty
        // also treats null as empty.
        realNameView.updateConfirm(info.btnRes, !TextUtils.isEmpty(info.edTopContent) && !TextUtils.isEmpty(info.edBottomContent), info.btnResDrawable, new View.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, "51c0ec9f96e1b96743b72edea07390d5") != null) {
                    return;
                }
                // Copying the typed values first lets onBtnClick read the current entries from
                // info instead of reaching into the view.
                info.edTopContent = realNameView.getEdTopContent();
                info.edBottomContent = realNameView.getEdBottomContent();
                info.onBtnClick(info);
            }
        });
        realNameView.setProtocolCheckedListener(new CompoundButton.OnCheckedChangeListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                info.isChecked = isChecked;
            }
        });
        // Shown last, after every listener is attached.
        dialog.show();
        return dialog;
    }


    /**
     * Reads the string through the plugin package's Resources rather than the context's own,
     * matching ids produced by mapRes. A null or empty lookup becomes "", so the body never
     * returns null.
     */
    public static String getString(Context context, int resId) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, new Integer(resId)}, null, changeQuickRedirect, true, "a52922b47c439e5c13d35dc6796bb191");
        if (proxy != null) {
            return (String) proxy.result;
        }
        Context wrappedContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        String string = ZeusTransformUtils.getResources(wrappedContext, "jaldalix.plugin.cloudgame").getString(resId);
        if (!TextUtils.isEmpty(string)) {
            return string;
        }
        return "";
    }

}
