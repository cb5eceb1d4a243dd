/*
 * Drives the four dialogs that DialogUtil builds on one Robolectric activity: the real-name form,
 * the cancel-real-name consent panel, the failure tip and the cancel-verify confirm. It types into
 * and clicks their views, and each callback appends a line to one shared events list, so the lines
 * pile up in click order across all four dialogs. Only the real-name part is asserted: the confirm
 * view's enabled state, the title and the span count. The later parts print texts and the
 * collected events but check nothing.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jaldalix.plugin.cloudgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {
    @Test
    public void dialogsRouteTheirButtonsAndLinks() {
        // setup() takes the activity through create, start and resume, so the dialogs have a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        // Each overridden callback writes one tagged line, so the printed list shows which
        // callback fired and with what arguments.
        DialogInfo.RealNameDialogInfo info = new DialogInfo.RealNameDialogInfo() {
            public void onBtnClick(DialogInfo.RealNameDialogInfo i) { events.add("btn " + i.edTopContent + " " + i.edBottomContent + " " + i.isChecked); }
            public void onCloseBtnClick() { events.add("close"); }
            public void onLinkClicked(View v, String url) { events.add("link " + url); }
        };
        // The returned ContentDialog is typed with VerifyView, and its content field is the root
        // that every id lookup below searches.
        ContentDialog<VerifyView> d = DialogUtil.showRealNameDialog(activity, info);
        assertTrue(d.isShowing());
        View root = d.content;
        assertEquals("实名认证", ((TextView) root.findViewById(R.id.dg_verify_title)).getText().toString());
        View confirm = root.findViewById(R.id.dg_verify_layout4);
        // The confirm view starts disabled and stays so until both edit fields hold text.
        assertFalse(confirm.isEnabled());
        ((EditText) root.findViewById(R.id.dg_verify_ed_top)).setText("张三");
        assertFalse(confirm.isEnabled());
        ((EditText) root.findViewById(R.id.dg_verify_ed_bottom)).setText("11010519491231002X");
        assertTrue(confirm.isEnabled());
        ((CheckBox) root.findViewById(R.id.dg_verify_cb)).setChecked(true);
        // The click's outcome is not asserted; what onBtnClick received shows up only in the
        // printed events.
        confirm.performClick();
        TextView hint = root.findViewById(R.id.dg_verify_hint);
        System.out.println("HINT " + hint.getText());
        // getSpans over the whole text collects every ClickableSpan in the hint; three are
        // expected, and spans[1] is the second link, whose url reaches onLinkClicked.
        ClickableSpan[] spans = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        assertEquals(3, spans.length);
        spans[1].onClick(hint);
        root.findViewById(R.id.dg_verify_img_close).performClick();
        System.out.println(events);

        DialogInfo.ProtocolDialogInfo p = new DialogInfo.ProtocolDialogInfo() {
            public void onLeftBtnClick(DialogInfo.ProtocolDialogInfo i) { events.add("disagree " + i.isChecked); }
            public void onRightBtnClick(DialogInfo.ProtocolDialogInfo i) { events.add("agree " + i.isChecked); }
            public void onLinkClicked(View v, String url) { events.add("plink " + url); }
        };
        // This dialog is a plain Dialog, so its views are found through pd.findViewById rather
        // than a content field.
        Dialog pd = DialogUtil.showCancelRealNameDialog(activity, p);
        View pr = pd.findViewById(R.id.dg_agree_cb);
        ((CheckBox) pr).performClick();
        pd.findViewById(R.id.dg_agree_tv).performClick();
        System.out.println(((TextView) pd.findViewById(R.id.dg_agree_hint)).getText());

        DialogInfo.TipsDialogInfo t = new DialogInfo.TipsDialogInfo() {
            public void onTipsBtnClick() { events.add("tipbtn"); }
            public void onTipsBackClick() { events.add("tipback"); }
        };
        // String.format fills the resource's placeholders in order with the three masked values,
        // and the result becomes the tip's content.
        t.contentRes = String.format(activity.getString(R.string.verify_complete_content), "张*", "1101**", "李*");
        Dialog td = DialogUtil.showFailTipsDialog(activity, t);
        td.findViewById(R.id.dg_tip_img_back).performClick();
        td.findViewById(R.id.dg_tip_btn).performClick();
        System.out.println(((TextView) td.findViewById(R.id.dg_tip_title)).getText() + " / " + ((TextView) td.findViewById(R.id.dg_tip_des)).getText() + " / " + ((TextView) td.findViewById(R.id.dg_tip_btn)).getText());
        DialogInfo.CancelDialogInfo c = new DialogInfo.CancelDialogInfo() {
            public void onLeftBtnClick() { events.add("exit"); }
            public void onRightBtnClick() { events.add("back"); }
        };
        Dialog cd = DialogUtil.showCancelVerifyDialog(activity, c);
        cd.findViewById(R.id.dg_confirm_left_btn).performClick();
        cd.findViewById(R.id.dg_confirm_right_btn).performClick();
        System.out.println(((TextView) cd.findViewById(R.id.dg_confirm_left_btn)).getText());
        System.out.println(events);
    }
}
