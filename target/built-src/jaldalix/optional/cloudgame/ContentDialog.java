package jaldalix.optional.cloudgame;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialog whose view comes from a DialogViewProvider, with the provider kept in content.
 */
public class ContentDialog<T extends DialogViewProvider> extends Dialog {

    public ContentDialog(Context context) {
        super(context);
    }

    public ContentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ContentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * content is stored before setContentView, and getDialogView is called again on every call.
     */
    public void setContent(T content) {
        this.content = content;
        setContentView(content.getDialogView());
    }

    public T content;
}
