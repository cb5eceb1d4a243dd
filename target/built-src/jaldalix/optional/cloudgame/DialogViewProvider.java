package jaldalix.optional.cloudgame;

import android.view.View;

/**
 * Single method returning a View, so a lambda can implement it.
 */
public interface DialogViewProvider {
    View getDialogView();
}
