/*
 * Registers a minimum-importance notification channel on devices that support channels, and skips
 * the create call when the channel already exists.
 */
package jaldalix.optional.cloudgame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels {

    public static final String DEFAULT_CHANNEL_ID = "other";

    /**
     * 创建默认通知渠道
     */
    public static void createDefaultChannel(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Notification channels only exist from Android 8.0 (API 26), so older versions have
        // nothing to create.
        if (sdkInt < Build.VERSION_CODES.O) {
            return;
        }
        // 获取消息管理器
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }

        //创建其他渠道
        if (manager.getNotificationChannel(OTHER_CHANNEL_ID) == null) {
            // The id also serves as the name the user sees.
            NotificationChannel otherChannel = new NotificationChannel(OTHER_CHANNEL_ID,
                    OTHER_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_MIN);
            manager.createNotificationChannel(otherChannel);
        }
    }

    /**
     * Has the same value as DEFAULT_CHANNEL_ID, so the default channel is this one.
     */
    public static final String OTHER_CHANNEL_ID = "other";

}
