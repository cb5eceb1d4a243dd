/*
 * Shows the plugin's health fragment in a full-screen activity. onCreate inflates the layout, sets
 * orientation from the core config service, then puts a CloudGameHealthFragment into the host
 * container with the launching intent's extras as its arguments. getResources pins the font scale
 * to 1 on every call, and back presses only pop the fragment back stack.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.impl.login.antiaddiction.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.volcengine.zeus.activity.GeneratePluginAppCompatActivity;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.CloudGameHealthFragment;
import jaldalix.plugin.cloudgame.R;

public class CloudGameHealthActivity extends GeneratePluginAppCompatActivity {

    /**
     * Intent extra keys and type codes for callers; this class never reads them and only forwards
     * the extras to the fragment.
     */
    public static  final String HEALTH_TYPE_KEY = "health_type";
    public static  final String EXIT_TIME_NODE_KEY = "exit_time_node";
    public static  final int TYPE_REMINDER = 3;
    public static  final int TYPE_LIMIT = 4;
    public static  final int TYPE_LOGIN_FAIL = 199;

    CloudGameHealthFragment healthFragment;

    public String getPluginPkgName() {
        return "jaldalix.plugin.cloudgame";
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Runs on every call: a system font scale of 1.3 is reset to 1 and the resources updated,
        // so text size stays fixed. Errors are swallowed so resources are still returned.
        try {
            Configuration configuration = resources.getConfiguration();
            if (configuration.fontScale != 1) {//非默认值
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } catch (Exception e) {

        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ZeusTransformUtils.mapRes(R.layout.activity_cloud_game_health, "layout", "activity_cloud_game_health"));
        try {
            // Skipped on API 26. Otherwise "sensorPortrait" selects sensor portrait, and any other
            // value, null included, selects sensor landscape. Failures are only printed.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                String screenOrientation = ((ICoreDataService)(ZeusTransformUtils.preCheckCast(ServiceManager.getService(ICoreDataService.class),ICoreDataService.class , "jaldalix.plugin.cloudgame"))).getConfig().screenOrientation;
                if ("sensorPortrait".equals(screenOrientation)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        healthFragment = new CloudGameHealthFragment();
        Bundle bundle = new Bundle();
        // With a null intent the fragment gets an empty bundle; an intent without extras gives
        // null arguments instead.
        if(getIntent()!=null){
            bundle = getIntent().getExtras();
        }
        healthFragment.setArguments(bundle);

        if(getSupportFragmentManager()!=null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(ZeusTransformUtils.mapRes(R.id.my_nav_host_fragment,"id", "my_nav_host_fragment"), healthFragment)
                    .commit();
        }


    }



    @Override
    public void onBackPressed(){
        // With an empty back stack the press is ignored, so back never closes this activity.
        if(getSupportFragmentManager()!=null && getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }else {
            // do nothing
        }
    }
}
