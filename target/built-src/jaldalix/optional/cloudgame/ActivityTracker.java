package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Lifecycle callbacks that pass each reported activity through wrapperContextForParams for the
 * "jaldalix.plugin.cloudgame" plugin. The wrapped activity only replaces the local parameter: no
 * field is set, nothing is returned, and the Bundle arguments are ignored.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activity = (Activity) ZeusTransformUtils.wrapperContextForParams(activity, Activity.class, "jaldalix.plugin.cloudgame");
    }
}
