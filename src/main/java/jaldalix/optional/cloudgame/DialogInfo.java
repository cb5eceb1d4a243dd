/*
 * Mutable option objects for the dialogs that DialogUtil builds: BaseDialogInfo carries the title,
 * content and cancel flags, and each abstract subclass adds its own button texts and callbacks for
 * the caller to implement. DialogUtil's show methods overwrite the text fields of the passed
 * instance in place and then read them to fill the view. Some of its listeners also write user
 * input back into the same instance before calling its callbacks.
 */
package jaldalix.optional.cloudgame;

import android.text.Spannable;
import android.view.View;

import com.meituan.robust.ChangeQuickRedirect;

public interface DialogInfo {
    abstract class BaseDialogInfo {
        public static ChangeQuickRedirect changeQuickRedirect;

        public Spannable contentSpannableRes;

        /**
         * 标题
         */
        public String titleRes;
        /**
         * 内容
         */
        public String contentRes;
        /**
         * 是否允许取消弹框，默认false
         */
        public boolean cancelable = false;
        /**
         * 是否允许触摸外部取消弹框，默认false
         */
        public boolean cancelOnTouchOutside = false;

        public boolean widthFollowSystem = true;

        public int maxContentLines = -1;

        public long version = -1;

        public String unique;

        /**
         * No-op by default and not called anywhere in DialogUtil, so an override runs only when
         * the caller invokes it.
         */
        public void dismiss() {

        }
    }


    public abstract class TipsDialogInfo extends BaseDialogInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        public int tipsResId;
        public String btnRes;
        /**
         * Passed to CloudTipView.setCloseButton together with a listener that calls
         * onTipsBackClick; showFailTipsDialog is the one DialogUtil entry point that sets it to
         * true.
         */
        public boolean showBack = false;

        public abstract void onTipsBtnClick();

        public void onTipsBackClick() {
        }
    }

    public abstract class CancelDialogInfo extends BaseDialogInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        public String leftBtnRes;
        public String rightBtnRes;

        public CancelDialogInfo() {

        }

        public abstract void onLeftBtnClick();

        public abstract void onRightBtnClick();
    }


    public abstract class RealNameDialogInfo extends BaseDialogInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Both entries default to empty, so showRealNameFormDialog passes false as the initial
         * confirm flag unless the caller prefills both; on confirm the typed values are copied
         * back here before onBtnClick.
         */
        public String edTopContent ="";
        public String edTopHintContent;
        public String edBottomContent = "";
        public String edBottomHintContent;
        public String btnRes;
        public int btnResDrawable;

        public boolean showProtocolHintLayout = false;
        public String protocolHint;
        /**
         * Overwritten by the form's checkbox listener on every change, so onBtnClick can read the
         * current state from the info it receives.
         */
        public boolean isChecked = false;

        abstract public void onBtnClick(RealNameDialogInfo info);

        abstract public void onCloseBtnClick();


        public void onLinkClicked(View v, String url) {
        }


    }

    public abstract class ProtocolDialogInfo extends BaseDialogInfo {
        public static ChangeQuickRedirect changeQuickRedirect;
        public String leftBtnRes;
        public String rightBtnRes;
        public String protocolHint;
        /**
         * Mirrors the agreement checkbox in showProtocolDialog, and both button callbacks get this
         * instance so they can read it.
         */
        public boolean isChecked = false;

        public ProtocolDialogInfo() {
        }

        public abstract void onLeftBtnClick(ProtocolDialogInfo info);

        public abstract void onRightBtnClick(ProtocolDialogInfo info);

        public abstract void onLinkClicked(View v, String url);
    }
}
