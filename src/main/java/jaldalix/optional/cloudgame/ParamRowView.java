/*
 * A single form row that shows a param name beside an editable value and returns the edit typed
 * like the value it was given. The row inflates its layout into itself. setValue stores the object
 * and shows its text, and getValue uses the stored object's type to decide how to read the
 * EditText.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import jaldalix.plugin.cloudgame.R;

public class ParamRowView extends LinearLayout {
  public static ChangeQuickRedirect changeQuickRedirect;
  private final ViewGroup container;
  private final EditText valueEdit;
  private final TextView labelView;
  /**
   * Kept for its type in getValue; typing in the EditText never changes it.
   */
  private Object value;

  public ParamRowView(Context context) {
    this(context, null);
  }

  public ParamRowView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ParamRowView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mock_param_edit, this, false);
    addView(container);
    labelView = container.findViewById(R.id.mock_form_param_label);
    valueEdit = container.findViewById(R.id.mock_form_param_edit);
  }

  public void setLabel(String label) {
    if (PatchProxy.proxy(new Object[]{label}, this, changeQuickRedirect, false, "dab9fa8390b2af31c4127a5357c5429d") != null) {
      return;
    }
    labelView.setText(label);
  }

  public void setValue(Object value) {
    if (PatchProxy.proxy(new Object[]{value}, this, changeQuickRedirect, false, "dede5f8c7923b4fff6257e2a373e619d") != null) {
      return;
    }
    this.value = value;
    // value must be non-null, since toString is called on it.
    valueEdit.setText(value.toString());
  }

  public String getLabel() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "0a6596c93ebc6d5d6b19c9c6d737c3a2");
    if (result != null) {
      return (String) result.result;
    }
    return labelView.getText().toString();
  }

  public Object getValue() {
    PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ce6416ec7ade20664b88761db5e5cea9");
    if (result != null) {
      return result.result;
    }
    // An Integer original means the text must parse as an int: "42" gives 42.
    if (this.value instanceof Integer) {
      return Integer.valueOf(valueEdit.getText().toString());
    }
    if (value instanceof String) {
      return valueEdit.getText().toString();
    }
    // Any type other than Integer or String comes back as first set, and any edits are dropped.
    return value;
  }

}
