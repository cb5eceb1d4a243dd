/*
 * Shows the anti-addiction notice screen of the cloud game plugin and lets the player leave.
 * onCreateView inflates the layout, then onViewCreated picks the title and tip text from the
 * health type in the fragment arguments and wires the exit button to onClick. The tip texts come
 * from CloudTeamplayConfig. onClick ends a running cloud session, and otherwise, or when that
 * throws, exits the whole app. Every overridden method first offers its call to PatchProxy and
 * returns early when a patch answers.
 */
package jaldalix.optional.cloudgame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui.CloudGameHealthActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.fragment.ZeusFragmentV4;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.plugin.cloudgame.R;

public class CloudGameHealthFragment extends ZeusFragmentV4 implements View.OnClickListener {
  private static final String TAG = "CloudGameHealthFragment";
  public static ChangeQuickRedirect changeQuickRedirect;

  /**
   * Package name of this plugin, the same literal that the inflate and preCheckCast calls below
   * pass in.
   */
  public static String _GET_PLUGIN_PKG() {
    return "jaldalix.plugin.cloudgame";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false,
        "7b7a64cab28dd9ab9be5e3920490a9dc") != null) {
      return;
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    PatchProxyResult result = PatchProxy.proxy(new Object[]{inflater, container, savedInstanceState}, this,
        changeQuickRedirect, false, "9383148a6f8c89a83c8e1edb6eaa7b3a");
    if (result != null) {
      return (View) result.result;
    }
    // Layout, ids and strings here are all looked up through mapRes with their resource type and
    // name, not by the raw R constant alone.
    return ZeusTransformUtils.inflate(inflater, ZeusTransformUtils.mapRes(R.layout.fragment_cloud_game_login_fail, "layout", "fragment_cloud_game_login_fail"), container, false,
        "jaldalix.plugin.cloudgame");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    if (PatchProxy.proxy(new Object[]{view, savedInstanceState}, this, changeQuickRedirect, false,
        "abc015d0b4b1c0b64c709b174b4bde0e") != null) {
      // A patch that handles this call also skips the super call and the exit button wiring below.
      return;
    }
    super.onViewCreated(view, savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments no title or tip is set and the layout's own text stays, but the exit
    // button is still wired.
    if (bundle != null) {
      // A missing type key falls back to TYPE_LIMIT, so a bundle without it shows the plain curfew
      // notice.
      int healthType = bundle.getInt(CloudGameHealthActivity.HEALTH_TYPE_KEY, CloudGameHealthActivity.TYPE_LIMIT);
      // A type value other than the three handled here matches no branch and leaves the layout
      // text unchanged.
      if (healthType == CloudGameHealthActivity.TYPE_REMINDER) {
        // curfew with a given exit time node
        TextView title = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame");
        title.setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_curfew_title, "string", "cloud_game_health_curfew_title"));
        // Defaults to "1" when the caller gave no exit time node.
        String exitTimeNode = bundle.getString(CloudGameHealthActivity.EXIT_TIME_NODE_KEY, "1");

        // The configured force-exit template gets the node substituted into its format specifier.
        // For example, a template like "Exit at %s:00" with node "22" would show "Exit at 22:00".
        String tips = String.format(CloudTeamplayConfig.Companion.load().getForceExitTips(), exitTimeNode);
        TextView tipsTextView = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame");
        tipsTextView.setText(tips);
      } else if (healthType == CloudGameHealthActivity.TYPE_LIMIT) {
        // curfew
        TextView title = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame");
        title.setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_curfew_title, "string", "cloud_game_health_curfew_title"));
        String tips = CloudTeamplayConfig.Companion.load().getCurfewTips();

        TextView tipsTextView = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame");
        tipsTextView.setText(tips);
      } else if (healthType == CloudGameHealthActivity.TYPE_LOGIN_FAIL) {
        // login refused
        TextView title = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_title, "id", "tv_title")), TextView.class, "jaldalix.plugin.cloudgame");
        title.setText(ZeusTransformUtils.mapRes(R.string.cloud_game_health_login_title, "string", "cloud_game_health_login_title"));
        String tips = CloudTeamplayConfig.Companion.load().getLoginFailTips();

        TextView tipsTextView = (TextView) ZeusTransformUtils.preCheckCast(view.findViewById(ZeusTransformUtils.mapRes(R.id.tv_tips, "id", "tv_tips")), TextView.class, "jaldalix.plugin.cloudgame");
        tipsTextView.setText(tips);
      }
    }
    // Runs in every argument case, including a null bundle.
    view.findViewById(ZeusTransformUtils.mapRes(R.id.btn_exit, "id", "btn_exit")).setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false,
        "1d1fc206a0a6d1b39b4df7d384154a62") != null) {
      return;
    }
    // Compared against the mapped id, the same value the button was looked up with in
    // onViewCreated.
    if (v.getId() == ZeusTransformUtils.mapRes(R.id.btn_exit, "id", "btn_exit")) {
      // In a cloud session the session is ended first. Any Throwable from exitCloud, errors
      // included, falls back to exiting the app, so the click still exits.
      if (CloudGameEnvService.INSTANCE.isRunningCloud()) {
        try {
          CloudGameEnvService.INSTANCE.exitCloud();
        } catch (Throwable e) {
          ActivityLifecycleManager.getInstance().exitApp();
        }
      } else {
        ActivityLifecycleManager.getInstance().exitApp();
      }
    }
  }
}
