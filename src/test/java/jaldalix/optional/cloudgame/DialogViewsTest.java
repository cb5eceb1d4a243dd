/*
 * Builds the real-name form and the confirm, consent and tip panels directly, puts each in a
 * dialog and checks their texts, enabled and visibility states and click routing. Every listener
 * appends to the events field, and each test ends by comparing that list with an exact expected
 * order, so adding, removing or reordering a click means changing the expected list. JUnit creates
 * a new instance for each test, so the list never carries over between tests, and setUp gives each
 * test a freshly resumed activity.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jaldalix.plugin.cloudgame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The real-name form and the confirm, consent and tip panels, shown in the plug-in's dialog
 * style the way DialogUtil builds them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogViewsTest {
    private Activity activity;
    /**
     * Shared by every listener in a test; the final assertEquals checks both its content and its
     * order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, which fails the test at the lookup
     * that caused it.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Clicks the n-th link of a LinkTextView. */
    private static void clickLink(View root, int id, int n) {
        TextView hint = root.findViewById(id);
        Spanned spanned = (Spanned) hint.getText();
        // Only the span at index n is clicked, with the hint as its view, just as a tap on that
        // link would do.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[n].onClick(hint);
    }

    @Test
    public void realNameFormEnablesConfirmOnlyWithBothFieldsAndHandsOnWhatWasTyped() {
        ContentDialog<VerifyView> dialog = new ContentDialog<>(activity, R.style.dialog);
        VerifyView form = new VerifyView(activity);
        dialog.setContent(form);
        // The three urls fill the resource's placeholders in order; the hint asserted later shows
        // only the linked titles, so each url lives in its span and not in the visible text.
        form.setProtocolState(true, false, String.format(activity.getString(R.string.protocol_real_name), "https://a/id", "https://a/user", "https://a/privacy"),
                (v, url) -> events.add("link " + url));
        // The listener reads both fields when it is clicked, not when it is set, so the event
        // proves the getters return what was typed.
        form.updateConfirm(activity.getString(R.string.verify_now), false, 0,
                v -> events.add("confirm " + form.getEdTopContent() + " " + form.getEdBottomContent()));
        dialog.show();
        assertTrue(dialog.isShowing());

        View confirm = form.findViewById(R.id.dg_verify_layout4);
        assertFalse(confirm.isEnabled());
        // The enabled state is worked out again on every text change: one field leaves it off,
        // both turn it on, and clearing either turns it off.
        form.setEdTopContent("张三");
        assertFalse("one field is not enough", confirm.isEnabled());
        form.setEdBottomContent("11010519491231002X");
        assertTrue(confirm.isEnabled());
        form.setEdTopContent("");
        assertFalse("clearing a field disables it again", confirm.isEnabled());
        form.setEdTopContent("张三");
        confirm.performClick();
        assertEquals("我已阅读并同意《实名认证服务协议》、《用户服务协议》和《隐私政策》", text(form, R.id.dg_verify_hint));
        clickLink(form, R.id.dg_verify_hint, 1);
        // Confirm comes first because it was clicked before the link.
        assertEquals(List.of("confirm 张三 11010519491231002X", "link https://a/user"), events);

        // while the request runs: locked fields, loading mark, disabled confirm
        form.updateConfirm(activity.getString(R.string.verify_real_name_info_ing), false, R.drawable.dg_btn_loading);
        // With the loading drawable passed to updateConfirm and editing switched off, the confirm
        // view and the fields are disabled and the progress view becomes visible.
        form.setEditEnable(false);
        assertFalse(confirm.isEnabled());
        assertFalse(form.findViewById(R.id.dg_verify_ed_top).isEnabled());
        assertEquals(View.VISIBLE, form.findViewById(R.id.dg_verify_progress).getVisibility());
        assertEquals("认证中…", text(form, R.id.dg_verify_tv));

        // the guardian form hides the agreement row
        form.setProtocolState(false, false, null, null);
        // A false first argument to setProtocolState removes the agreement row entirely, as GONE
        // rather than INVISIBLE.
        assertEquals(View.GONE, form.findViewById(R.id.dg_verify_layout5).getVisibility());
    }

    @Test
    public void confirmConsentAndTipPanelsShowTheirTextsAndRouteTheirButtons() {
        // leaving the form: exit or go back
        ConfirmView confirm = new ConfirmView(activity);
        // Each panel is checked in its own plain Dialog, not through DialogUtil, so only the
        // view's own wiring is tested.
        show(confirm);
        confirm.setTitle(activity.getString(R.string.verify_cancel_title));
        confirm.setContent(activity.getString(R.string.verify_cancel_content));
        // The left listener gets the first text and the right listener the second, as the two
        // assertions and the exit-then-back events show.
        confirm.setButtons(activity.getString(R.string.exit_game), activity.getString(R.string.back_verify),
                v -> events.add("exit"), v -> events.add("back"));
        assertEquals("放弃实名认证？", text(confirm, R.id.dg_confirm_title));
        assertEquals("退出游戏", text(confirm, R.id.dg_confirm_left_btn));
        assertEquals("返回认证", text(confirm, R.id.dg_confirm_right_btn));
        confirm.findViewById(R.id.dg_confirm_left_btn).performClick();
        confirm.findViewById(R.id.dg_confirm_right_btn).performClick();

        // guardian consent: the box starts unchecked and its state reaches the listener
        AgreementView consent = new AgreementView(activity);
        show(consent);
        consent.setTitle(activity.getString(R.string.guardian_confirm_title));
        // The listener is set before the box is clicked; the box starts unchecked, so the single
        // click reports "checked true".
        consent.setProtocolCheckedListener((box, checked) -> events.add("checked " + checked));
        consent.setAgreementHint(false, String.format(activity.getString(R.string.protocol_child), "https://a/child"),
                (v, url) -> events.add("link " + url));
        consent.setButtons(activity.getString(R.string.un_agree), activity.getString(R.string.agree),
                v -> events.add("disagree"), v -> events.add("agree"));
        CheckBox box = consent.findViewById(R.id.dg_agree_cb);
        assertFalse(box.isChecked());
        assertEquals("监护人确认", text(consent, R.id.dg_agree_title));
        assertEquals("我已阅读并同意《儿童隐私保护协议》", text(consent, R.id.dg_agree_hint));
        box.performClick();
        // Index 0 is the only link that the child-protocol text has.
        clickLink(consent, R.id.dg_agree_hint, 0);
        // Agree is clicked before disagree, which fixes their order in the expected list.
        consent.findViewById(R.id.dg_agree_tv).performClick();
        consent.findViewById(R.id.dg_un_agree_tv).performClick();

        // failure tip: icon, texts, back icon shown only on request
        CloudTipView tip = new CloudTipView(activity);
        show(tip);
        ImageView back = tip.findViewById(R.id.dg_tip_img_back);
        // Passing false hides the back icon; the second call turns it back on so the click below
        // can fire.
        tip.setCloseButton(false, v -> events.add("tip back"));
        assertEquals(View.GONE, back.getVisibility());
        tip.setCloseButton(true, v -> events.add("tip back"));
        // Takes the title, content, icon resource and button text; the icon is what makes the
        // drawable non-null below.
        tip.setContentWithButtonText(activity.getString(R.string.verify_fail), activity.getString(R.string.delete_guardian_info),
                R.drawable.ic_warning, activity.getString(R.string.exit_game));
        // Sets the button text again and attaches the listener, which setContentWithButtonText did
        // not do.
        tip.setButton(activity.getString(R.string.exit_game), v -> events.add("tip button"));
        assertEquals("认证失败", text(tip, R.id.dg_tip_title));
        assertEquals("退出游戏", text(tip, R.id.dg_tip_btn));
        assertNotNull(((ImageView) tip.findViewById(R.id.dg_tip_img)).getDrawable());
        back.performClick();
        tip.findViewById(R.id.dg_tip_btn).performClick();

        // The order follows the clicks: confirm panel, then consent (check box, link, agree,
        // disagree), then tip.
        assertEquals(List.of("exit", "back", "checked true", "link https://a/child", "agree", "disagree", "tip back", "tip button"), events);
    }

    private void show(View content) {
        // Uses the plug-in's dialog style so the views inflate with the same theme DialogUtil
        // gives them.
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(content);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
