/*
 * Shows a tips panel inflated from a layout. One icon shows the host app's icon and the other
 * shows the icon of the package passed in. Its close button calls back to the supplied listener.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jaldalix.plugin.cloudgame.R;

public class MiniApkTipsView extends RelativeLayout {
    private CloseListener closeListener;

    private final View closeButton;
    private final View tipsView;
    private final ImageView cloudIcon;
    private final ImageView localIcon;

    private final LayoutInflater mInflater;

    private String packageName;

    public MiniApkTipsView(Context context, String packageName, CloseListener listener) {
        this(context, null, packageName, listener);
    }

    public MiniApkTipsView(Context context, AttributeSet attrs, String packageName,
                           CloseListener listener) {
        super(context, attrs);
        closeListener = listener;
        this.packageName = packageName;
        mInflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the layout to this view, so the returned view is this
        // layout itself, and the lookups below search its children.
        tipsView = mInflater
          .inflate(R.layout.layout_miniapk_tips_dialog, this);
        closeButton = tipsView.findViewById(R.id.miniapk_tips_img_close);
        closeButton.setOnClickListener((view) -> {
            // With a null listener the close button does nothing.
            if (closeListener != null) {
                closeListener.onClose();
            }
        });
        cloudIcon = (ImageView)
          tipsView.findViewById(R.id.miniapk_tips_img_cloud);
        localIcon = (ImageView)
          tipsView.findViewById(R.id.miniapk_tips_img_local);
        // The host app's own icon. If the lookup fails, the exception is printed and the image
        // keeps whatever the layout gave it.
        try {
            localIcon.setImageDrawable(getContext().getPackageManager()
              .getApplicationIcon(getContext().getPackageName()));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // packageName names another app. If that app is not installed, the lookup throws and the
        // cloud icon is left as inflated.
        try {
            cloudIcon.setImageDrawable(getContext().getPackageManager()
              .getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
