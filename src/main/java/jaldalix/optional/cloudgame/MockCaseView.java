package jaldalix.optional.cloudgame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

/**
 * LinearLayout whose visible part is a single inflated button; text and click listener go to that
 * button, not to this layout.
 */
public class MockCaseView extends LinearLayout {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Instantiates a new Mock case view.
     *
     * @param context the context
     */
    public MockCaseView(Context context) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), null);
    }
    
    /**
     * Instantiates a new Mock case view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MockCaseView(Context context, AttributeSet attrs) {
        this((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), 0);
    }
    
    private final ViewGroup container;
    private final Button caseButton;
    
    /**
     * Instantiates a new Mock case view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MockCaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), (AttributeSet) ZeusTransformUtils.wrapperContextForParams(attrs, AttributeSet.class, "jaldalix.plugin.cloudgame"), defStyleAttr);
        
        // getContext() is the wrapped context handed to super
        container = (ViewGroup) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.inflate(LayoutInflater.from(getContext()), ZeusTransformUtils.mapRes(R.layout.mock_case_button,"layout","mock_case_button"), this, false, "jaldalix.plugin.cloudgame"), ViewGroup.class, "jaldalix.plugin.cloudgame");
        addView(container);
        // caseButton must be found inside container, because setText and setOnClickListener both
        // write to it, so a layout without this id leaves it null.
        caseButton = (Button) ZeusTransformUtils.preCheckCast(container.findViewById(ZeusTransformUtils.mapRes(R.id.mock_form_case,"id","mock_form_case")), Button.class, "jaldalix.plugin.cloudgame");
    }
    
    /**
     * Sets text.
     *
     * @param text the text
     */
    public void setText(String text) {
        // A non-null result from PatchProxy.proxy skips the body.
        if(PatchProxy.proxy(new Object[]{text},this,changeQuickRedirect,false, "47577a301355d345784ebd6e1fc6fd8e") != null){
            return;
        }
        caseButton.setText(text);
    }
    @Override
    public void setOnClickListener(final View.OnClickListener l) {
        if(PatchProxy.proxy(new Object[]{l},this,changeQuickRedirect,false, "b1f59adec6f3ef645a54784ef9acef77") != null){
            return;
        }
        caseButton.setOnClickListener((View.OnClickListener) ZeusTransformUtils.wrapperContextForParams(l, View.OnClickListener.class, "jaldalix.plugin.cloudgame"));
    }
}
