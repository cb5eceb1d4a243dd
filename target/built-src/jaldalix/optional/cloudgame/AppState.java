package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Lifecycle or power state delivered through ConnectionEventListener.onStateChanged.
 */
public enum AppState {
  STATE_FOREGROUND,  // 应用处于前台
  STATE_BACKGROUND,  // 应用处于后台
  STATE_LIGHT_DOZE, // 设备处于light doze模式
  STATE_DOZE; // 设备处于doze模式

  public static ChangeQuickRedirect changeQuickRedirect;
}
