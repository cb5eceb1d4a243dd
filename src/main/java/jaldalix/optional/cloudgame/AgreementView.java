/*
 * A RelativeLayout that shows an agreement prompt with a title, body text, two buttons, a consent
 * checkbox and a hint with clickable links. Both constructors pass the context and attributes
 * through ZeusTransformUtils.wrapperContextForParams with the plugin package name, build an
 * inflater from the resulting context, then call initViews so the child views exist before any
 * setter runs. The setters skip null or empty text and null listeners, so earlier values stay in
 * place. Every public method first calls PatchProxy.proxy and returns at once when that gives a
 * non-null result.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.cloudplay.gamesdk.impl.dialog.view.LinkTextView;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class AgreementView extends RelativeLayout {
    /**
     * Static redirect handle passed to each PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set in the constructor before initViews, which inflates through it.
     */
    public LayoutInflater mInflater;

    private TextView titleView;
    private TextView contentView;
    private TextView unAgreeView;
    private TextView agreeView;
    private CheckBox agreeCheckBox;
    private LinkTextView hintView;

    /**
     * Delegates with null attributes; the context is wrapped here and again by the two-argument
     * constructor.
     */
    public AgreementView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }

    public AgreementView(Context context, AttributeSet attrs) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"));
        // getContext() is the wrapped context handed to super
        this.mInflater = LayoutInflater.from(getContext());
        // Must follow the inflater assignment, because initViews inflates through mInflater.
        this.initViews();
    }

    /**
     * Inflates layout_agree with this view as parent, then looks up the six children by id. The
     * setters dereference these fields, so they rely on this lookup having run.
     */
    public void initViews() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "8d1118cbee51ec1f8ad193d67564ef3c") != null) {
            return;
        }
        // mapRes takes the compiled id together with its resource type and name, and the inflated
        // tree is attached under this layout.
        ZeusTransformUtils.inflate(mInflater, ZeusTransformUtils.mapRes(R.layout.layout_agree, "layout", "layout_agree"), this, "jaldalix.plugin.cloudgame");
        titleView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_title, "id", "dg_agree_title")), TextView.class, "jaldalix.plugin.cloudgame");
        contentView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_content, "id", "dg_agree_content")), TextView.class, "jaldalix.plugin.cloudgame");
        unAgreeView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_un_agree_tv, "id", "dg_un_agree_tv")), TextView.class, "jaldalix.plugin.cloudgame");
        agreeView = (TextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_tv, "id", "dg_agree_tv")), TextView.class, "jaldalix.plugin.cloudgame");
        agreeCheckBox = (CheckBox) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_cb, "id", "dg_agree_cb")), CheckBox.class, "jaldalix.plugin.cloudgame");
        // The hint view has to be a LinkTextView, because setAgreementHint calls setLinkText on
        // it.
        hintView = (LinkTextView) ZeusTransformUtils.preCheckCast(findViewById(ZeusTransformUtils.mapRes(R.id.dg_agree_hint, "id", "dg_agree_hint")), LinkTextView.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * With null or "" the layout's default title stays; setTitle("") changes nothing.
     */
    public void setTitle(String title) {
        if (PatchProxy.proxy(new Object[]{title}, this, changeQuickRedirect, false, "00d6364a6addcdf0b86d5cb0fb17caa5") != null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setContent(String content) {
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, "f702ecdecc3637011d6743a7a9d4b0f8") != null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
    }

    /**
     * Button texts and listeners are applied independently, so setButtons(null, "OK", null, l)
     * only relabels and wires the agree button.
     */
    public void setButtons(String unAgree, String agree, View.OnClickListener unAgreeListener, View.OnClickListener agreeListener) {
        if (PatchProxy.proxy(new Object[]{unAgree, agree, unAgreeListener, agreeListener}, this, changeQuickRedirect, false, "1fce498b11c84899637e4bca60594bcd") != null) {
            return;
        }
        // The listeners are wrapped before the null checks below, so those checks test the wrapped
        // values.
        View.OnClickListener wrappedUnAgreeListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(unAgreeListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        View.OnClickListener wrappedAgreeListener = (View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(agreeListener, View.OnClickListener.class, "jaldalix.plugin.cloudgame");
        if (!TextUtils.isEmpty(unAgree)) {
            unAgreeView.setText(unAgree);
        }
        if (!TextUtils.isEmpty(agree)) {
            agreeView.setText(agree);
        }
        if (wrappedUnAgreeListener != null) {
            unAgreeView.setOnClickListener(wrappedUnAgreeListener);
        }
        if (wrappedAgreeListener != null) {
            agreeView.setOnClickListener(wrappedAgreeListener);
        }
    }

    /**
     * Only a non-null wrapped listener is installed, so passing null cannot clear one set earlier.
     */
    public void setProtocolCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "2219d487565fbd60836639bd67f2ab3f") != null) {
            return;
        }
        CompoundButton.OnCheckedChangeListener wrappedListener = (CompoundButton.OnCheckedChangeListener) ZeusTransformUtils.wrapperContextForParams(listener, CompoundButton.OnCheckedChangeListener.class, "jaldalix.plugin.cloudgame");
        if (wrappedListener != null) {
            agreeCheckBox.setOnCheckedChangeListener(wrappedListener);
        }
    }

    /**
     * Sets the checkbox state on every call, even when the hint text is empty, so
     * setAgreementHint(false, "", l) still unchecks the box. CompoundButton notifies any listener
     * from setProtocolCheckedListener when the state changes.
     */
    public void setAgreementHint(boolean check, String agreeHint, LinkTextView.OnLinkClickListener listener) {
        // The boolean goes into the argument array as a Byte, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{Byte.valueOf((byte) (check ? 1 : 0)), agreeHint, listener}, this, changeQuickRedirect, false, "91d93701705d09034d68a80feab04ee0") != null) {
            return;
        }
        LinkTextView.OnLinkClickListener wrappedListener = (LinkTextView.OnLinkClickListener) ZeusTransformUtils.wrapperContextForParams(listener, LinkTextView.OnLinkClickListener.class, "jaldalix.plugin.cloudgame");
        agreeCheckBox.setChecked(check);
        if (!TextUtils.isEmpty(agreeHint)) {
            // The wrapped link listener may be null here; only the text decides whether the hint
            // is updated.
            hintView.setLinkText(agreeHint, wrappedListener);
        }
    }
}
