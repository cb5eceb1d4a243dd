/*
 * Builds the body of a verification dialog from a layout: a title, content text, two text inputs
 * with a clickable icon beside each, a confirm area with a progress indicator, and an optional
 * protocol row made of a checkbox and link text. initViews inflates the layout into this
 * RelativeLayout and looks up every child view. All later methods assume it has run, and the
 * two-argument constructor makes sure it does. The view watches both inputs itself, so the confirm
 * area is enabled only while both hold text; updateConfirm can override that until the next edit.
 * getDialogView hands this view to whatever dialog hosts it.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * Implements TextWatcher only to keep the confirm area's enabled flag in step with the two inputs;
 * the same instance is registered on both of them.
 */
public class VerifyView extends RelativeLayout implements TextWatcher, DialogViewProvider {
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Built in the constructor from getContext() and used only by initViews to inflate the layout.
     */
    public LayoutInflater mInflater;

    private ImageView closeImage;

    private TextView titleText;

    private EditText topEditText;

    private EditText bottomEditText;

    private TextView contentText;

    private ImageView topCloseImage;

    private ImageView bottomCloseImage;

    /**
     * The clickable confirm area. Both updateConfirm and onTextChanged write its enabled flag, so
     * whichever runs last decides it.
     */
    private RelativeLayout confirmLayout;

    private ProgressBar progressBar;

    private TextView confirmText;

    private RelativeLayout protocolLayout;

    private CheckBox protocolCheckBox;

    private LinkTextView protocolHintText;

    /**
     * Delegates with null attributes, so every instance goes through the two-argument constructor
     * and gets its views inflated.
     */
    public VerifyView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"),
                (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        // getContext() is the wrapped context handed to the super constructor
        mInflater = LayoutInflater.from(getContext());
        // Must come after mInflater is assigned, because initViews inflates with it.
        initViews();
    }

    public void initViews() {
        // A non-null result from PatchProxy.proxy for this method's key skips the body. The same
        // guard opens every method below except getDialogView, and the getters return the proxy's
        // result in that case.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8492ace0b447c001892118ee80886bef") != null) {
            return;
        }

        // Inflates with this view as the root, so the layout's children join this RelativeLayout.
        // Every findViewById below depends on this having happened first, or the fields would be
        // null.
        ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_verify, "layout", "layout_verify"), this, "jaldalix.plugin.cloudgame");
        closeImage = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_img_close, "id", "dg_verify_img_close")), ImageView.class, "jaldalix.plugin.cloudgame");
        titleText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_title, "id", "dg_verify_title")), TextView.class, "jaldalix.plugin.cloudgame");
        contentText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_content, "id", "dg_verify_content")), TextView.class, "jaldalix.plugin.cloudgame");
        topEditText = (EditText) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_ed_top, "id", "dg_verify_ed_top")), EditText.class, "jaldalix.plugin.cloudgame");
        // Registering this view on both inputs means any edit in either one runs onTextChanged,
        // which re-evaluates both inputs together.
        topEditText.addTextChangedListener(this);
        bottomEditText = (EditText) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_ed_bottom, "id", "dg_verify_ed_bottom")), EditText.class, "jaldalix.plugin.cloudgame");
        bottomEditText.addTextChangedListener(this);
        topCloseImage = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_close_top, "id", "dg_verify_close_top")), ImageView.class, "jaldalix.plugin.cloudgame");
        bottomCloseImage = (ImageView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_close_bottom, "id", "dg_verify_close_bottom")), ImageView.class, "jaldalix.plugin.cloudgame");
        confirmLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_layout4, "id", "dg_verify_layout4")), RelativeLayout.class, "jaldalix.plugin.cloudgame");
        confirmText = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_tv, "id", "dg_verify_tv")), TextView.class, "jaldalix.plugin.cloudgame");
        progressBar = (ProgressBar) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_progress, "id", "dg_verify_progress")), ProgressBar.class, "jaldalix.plugin.cloudgame");

        protocolCheckBox = (CheckBox) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_cb, "id", "dg_verify_cb")), CheckBox.class, "jaldalix.plugin.cloudgame");
        protocolHintText = (LinkTextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_hint, "id", "dg_verify_hint")), LinkTextView.class, "jaldalix.plugin.cloudgame");
        protocolLayout = (RelativeLayout) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_verify_layout5, "id", "dg_verify_layout5")), RelativeLayout.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * A null listener is ignored, so an earlier listener stays attached; this setter cannot clear
     * one.
     */
    public void setCloseListener(View.OnClickListener clickListener) {
        if (PatchProxy.proxy(new Object[]{clickListener}, this, changeQuickRedirect, false, "24a568d8e4e5a493921b8e75b2cb903c") != null) {
            return;
        }

        clickListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(clickListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (clickListener != null) {
            closeImage.setOnClickListener(clickListener);
        }
    }

    /**
     * A null or empty title leaves whatever text the layout or an earlier call set.
     */
    public void setTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, "3a6a9b6b52ebe62878f283a1779db07b") != null) {
            return;
        }

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
    }

    public void setContent(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, "fadbfccd94023ddbd97582857b21bafc") != null) {
            return;
        }

        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    public void setEdTopHint(String hint) {
        if (PatchProxy.proxy(new Object[]{hint}, this, changeQuickRedirect, false, "d94e1a4cd98b4dc49dcbe14848f086fd") != null) {
            return;
        }

        if (!TextUtils.isEmpty(hint)) {
            topEditText.setHint(hint);
        }
    }

    /**
     * Reads the live field text each time; an empty field gives an empty string, never null.
     */
    public String getEdTopContent() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "bfa5258d62a6a27073388bfe63ada3a5");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        return topEditText.getText().toString();
    }

    /**
     * Unlike the hint setter, there is no empty check: any value replaces the text. The change
     * fires the TextWatcher, so the confirm area's enabled state is recomputed.
     */
    public void setEdTopContent(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, "96b471a1e8114c2185f72c03ad520790") != null) {
            return;
        }

        topEditText.setText(content);
    }

    public void setEdBottomHint(String hint) {
        if (PatchProxy.proxy(new Object[]{hint}, this, changeQuickRedirect, false, "36d4aba7c9d91fa3065e231f9feb7fdc") != null) {
            return;
        }

        if (!TextUtils.isEmpty(hint)) {
            bottomEditText.setHint(hint);
        }
    }

    public String getEdBottomContent() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "89b2d738adf8ffef2a36da076fd5498f");
        if (proxyResult != null) {
            return (String) proxyResult.result;
        }
        return bottomEditText.getText().toString();
    }

    /**
     * As with the top field, this replaces the text unconditionally and triggers onTextChanged,
     * which may flip the confirm area's enabled flag.
     */
    public void setEdBottomContent(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, "c98e77157145fa5cd5dc1d5b69717631") != null) {
            return;
        }

        bottomEditText.setText(content);
    }

    /**
     * A null listener is ignored, keeping any listener set before.
     */
    public void setTopCloseImgListener(View.OnClickListener clickListener) {
        if (PatchProxy.proxy(new Object[]{clickListener}, this, changeQuickRedirect, false, "992539fe68f65126798477f3dfcc5cd5") != null) {
            return;
        }

        clickListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(clickListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (clickListener != null) {
            topCloseImage.setOnClickListener(clickListener);
        }
    }

    public void setBottomCloseImgListener(View.OnClickListener clickListener) {
        if (PatchProxy.proxy(new Object[]{clickListener}, this, changeQuickRedirect, false, "3172b533ce267f3e84857d902a7024ca") != null) {
            return;
        }

        clickListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(clickListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (clickListener != null) {
            bottomCloseImage.setOnClickListener(clickListener);
        }
    }

    /**
     * Updates the confirm area in one call. Example: updateConfirm("Wait", false, 1, null) sets
     * the label to "Wait", disables the area, shows the progress bar and keeps the existing click
     * listener.
     */
    public void updateConfirm(String text, boolean enabled, int loadingDrawable, View.OnClickListener clickListener) {
        if (PatchProxy.proxy(new Object[]{text, new Byte(enabled ? (byte) 1 : (byte) 0), new Integer(loadingDrawable), clickListener}, this, changeQuickRedirect, false, "fde34c77113f771dc1b32118167f1b66") != null) {
            return;
        }

        clickListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(clickListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(text)) {
            confirmText.setText(text);
        }
        // Set unconditionally, overriding what onTextChanged last computed. The next edit in
        // either input recomputes it from the field contents.
        confirmLayout.setEnabled(enabled);
        // Only the sign of loadingDrawable matters: above 0 shows the bar, and 0 or less hides
        // it. The number itself is never applied to the bar. INVISIBLE keeps its space, so the
        // confirm label does not shift.
        if (loadingDrawable > 0) {
            progressBar.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(INVISIBLE);
        }

        if (clickListener != null) {
            confirmLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * Passes a null listener, which the four-argument form ignores, so the confirm area keeps its
     * current click listener.
     */
    public void updateConfirm(String text, boolean enabled, int loadingDrawable) {
        if (PatchProxy.proxy(new Object[]{text, new Byte(enabled ? (byte) 1 : (byte) 0), new Integer(loadingDrawable)}, this, changeQuickRedirect, false, "b854222d573e534a6c2d7ef7089f6403") != null) {
            return;
        }

        updateConfirm(text, enabled, loadingDrawable, null);
    }

    /**
     * Visibility and checked state are always applied. Link text and its listener are applied only
     * when content is non-empty, so an empty content keeps the earlier link text and its listener.
     */
    public void setProtocolState(boolean show, boolean checked, String content, LinkTextView.OnLinkClickListener linkListener) {
        if (PatchProxy.proxy(new Object[]{new Byte(show ? (byte) 1 : (byte) 0), new Byte(checked ? (byte) 1 : (byte) 0), content, linkListener}, this, changeQuickRedirect, false, "24afeafec4298be7fce7a35490a67fea") != null) {
            return;
        }

        linkListener = (LinkTextView.OnLinkClickListener) ZeusTransformUtils.wrapperContextForParams(linkListener, LinkTextView.OnLinkClickListener.class, "jaldalix.plugin.cloudgame");
        // GONE removes the protocol row from layout entirely, unlike the INVISIBLE used for the
        // progress bar.
        protocolLayout.setVisibility(show ? VISIBLE : GONE);
        // CompoundButton notifies its checked-change listener when the state actually changes, so
        // a listener set earlier through setProtocolCheckedListener sees this call too.
        protocolCheckBox.setChecked(checked);
        if (!TextUtils.isEmpty(content)) {
            protocolHintText.setLinkText(content, linkListener);
        }
    }

    /**
     * A null listener is ignored, so an earlier one cannot be removed through here.
     */
    public void setProtocolCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "218a43828f1726bb515319014c69b137") != null) {
            return;
        }

        listener = (CompoundButton.OnCheckedChangeListener) ZeusTransformUtils.wrapperContextForParams(listener, CompoundButton.OnCheckedChangeListener.class, "jaldalix.plugin.cloudgame");
        if (listener != null) {
            protocolCheckBox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Toggles both inputs and their icons, but leaves the confirm area and the protocol checkbox
     * unchanged.
     */
    public void setEditEnable(boolean enable) {
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "214fe568ab161218a303da9aa0349bb1") != null) {
            return;
        }

        topEditText.setEnabled(enable);
        bottomEditText.setEnabled(enable);
        topCloseImage.setEnabled(enable);
        bottomCloseImage.setEnabled(enable);
    }

    /**
     * Ignores the s parameter and reads both inputs directly, so the result does not depend on
     * which field changed. Example: top "abc" and bottom empty disables the area; typing "1" into
     * bottom then enables it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)}, this, changeQuickRedirect, false, "85468f4aee98f0f7c421e42d1114c0a8") != null) {
            return;
        }

        s = (CharSequence) ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "jaldalix.plugin.cloudgame");
        // Runs after programmatic setText calls too, so setEdTopContent or setEdBottomContent can
        // undo a state set by updateConfirm.
        if (!TextUtils.isEmpty(topEditText.getText().toString()) && !TextUtils.isEmpty(bottomEditText.getText().toString()))
            confirmLayout.setEnabled(true);
        else
            confirmLayout.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (PatchProxy.proxy(new Object[]{s}, this, changeQuickRedirect, false, "0af871cb2686eb407a709ea389b25b48") != null) {
            return;
        }

        s = (Editable) ZeusTransformUtils.wrapperContextForParams(s, Editable.class, "jaldalix.plugin.cloudgame");

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(count), new Integer(after)}, this, changeQuickRedirect, false, "ebe105dec7c90108215e6a3183020559") != null) {
            return;
        }

        s = (CharSequence) ZeusTransformUtils.wrapperContextForParams(s, CharSequence.class, "jaldalix.plugin.cloudgame");

    }

    /**
     * Returns this same instance on every call, so the hosting dialog shows the view whose fields
     * the setters above have already configured.
     */
    @Override
    public View getDialogView() {
        return this;
    }
}
