/*
 * Keeps push settings for the whole process in two stores. The ssids map is saved as one string
 * through the settings object of PushMultiProcessSharedProvider. All other typed values go to the
 * "push_multi_process_config" SharedPreferences, opened in MODE_MULTI_PROCESS. init(Context) must
 * be called first so that CloudGameApplication holds an Application, because the lazily created
 * singleton reads it in its constructor. The ssids map is converted with StringUtils.mapToString
 * and stringToMap, and getDeviceId reads its device_id entry.
 */
package jaldalix.optional.cloudgame;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.pushmanager.setting.PushMultiProcessSharedProvider;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushConfigStore {
    private static final String PREFS_NAME = "push_multi_process_config";
    private static PushConfigStore instance;
    /**
     * The serialized ssids map is kept under this key in the provider settings, not in the
     * preferences file.
     */
    public static final String SSIDS_KEY = "ssids";
    /**
     * Used only for the ssids string and for isSharedConfigReady.
     */
    private PushMultiProcessSharedProvider.ac sharedSettings;
    /**
     * Assigned once in the constructor; every typed save, get, remove and clear method goes
     * through it.
     */
    private SharedPreferences preferences = null;

    /**
     * Must run before the first getInstance(), because the constructor reads the application from
     * CloudGameApplication. The context's application context must be an Application, or the cast
     * fails.
     */
    public static synchronized void init(Context context) {
        // The context is wrapped, reduced to its application context, then wrapped again, so only
        // the application context is handed to CloudGameApplication.
        Context appContext = (Context) ZeusTransformUtils.wrapperContext(((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame")).getApplicationContext(), "jaldalix.plugin.cloudgame");
    CloudGameApplication.init((Application) ZeusTransformUtils.preCheckCast((Context) ZeusTransformUtils.preCheckCast(appContext, Context.class, "jaldalix.plugin.cloudgame"), Application.class, "jaldalix.plugin.cloudgame"));
    }

    public static PushConfigStore getInstance() {
        // Every call takes the class lock, even after the instance exists; the nested block
        // re-enters the same lock.
        synchronized (PushConfigStore.class) {
            if (instance == null) {
                synchronized (PushConfigStore.class) {
                    if (instance == null) {
                        instance = new PushConfigStore();
                    }
                }
            }
            return instance;
        }
    }

    private PushConfigStore() {
        Application application = (Application) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(CloudGameApplication.getApplication(), "jaldalix.plugin.cloudgame"), Application.class, "jaldalix.plugin.cloudgame");
        sharedSettings = PushMultiProcessSharedProvider.db(application);
        preferences = application.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * 保存 ssids
     */
    public void saveSsids(Map<String, String> ssids) {
        // After wrapping, a null map is ignored and nothing is stored; otherwise the whole map
        // replaces the previously saved ssids string.
        Map<String, String> safeSsids = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(ssids, Map.class, "jaldalix.plugin.cloudgame");
        if (null == safeSsids) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("PushService", "saveSSIDs start");
        }
        // Any exception from serializing or writing is caught and dropped, so the caller gets no
        // signal that the save failed.
        try {
            String ssidsStr = StringUtils.mapToString(safeSsids);
            sharedSettings.acV().bm(SSIDS_KEY, ssidsStr).apply();
        } catch (Exception e) {
        }
    }

    public String getSsids() {
        // Returns the empty string when no ssids have been saved.
        return sharedSettings.getString(SSIDS_KEY, "");
    }

    /**
     * 填充 ssids
     */
    public void fillSsids(Map<String, String> destination) {
        // Parsed entries are written into the caller's map rather than returned. A null map or an
        // empty stored string leaves it unchanged, and parse errors are swallowed.
        Map<String, String> safeDestination = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(destination, Map.class, "jaldalix.plugin.cloudgame");
        if (null == safeDestination) {
            return;
        }
        if (Logger.debug()) {
            Logger.d("PushService", "getSSIDs start");
        }
        try {
            String ssidsStr = getSsids();
            if (StringUtils.isEmpty(ssidsStr)) {
                return;
            }
            StringUtils.stringToMap(ssidsStr, safeDestination);
        } catch (Exception e) {
        }
    }

    public String getDeviceId() {
        // With no ssids saved, the map stays empty and the device_id lookup yields null.
        Map<String, String> ssids = new HashMap<>();
        fillSsids(ssids);
        return (String) ZeusTransformUtils.preCheckCast(ssids.get(ConfigKeys.KEY_DEVICE_ID), String.class, "jaldalix.plugin.cloudgame");
    }

    /**
     * 保存Boolean类型的值
     */
    public void saveBoolean(String key, boolean value) {
        // The save methods write with apply(), which returns before the value reaches disk and
        // reports no failure.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * 保存String类型的值
     */
    public void saveString(String key, String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * 保存一个String集合的值
     */
    public void saveStringSet(String key, Set<String> value) {
        // The set is wrapped before being stored.
        Set<String> safeValue = (Set<String>) ZeusTransformUtils.wrapperContextForParams(value, Set.class, "jaldalix.plugin.cloudgame");
        SharedPreferences.Editor edit = preferences.edit();
        edit.putStringSet(key, safeValue);
        edit.apply();
    }

    /**
     * 保存float类型的值
     */
    public void saveFloat(String key, float value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    /**
     * 保存int类型的值
     */
    public void saveInt(String key, int value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * 保存long类型的值
     */
    public void saveLong(String key, long value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * 获取Boolean类型的值
     */
    public boolean getBoolean(String key, Boolean defaultValue) {
        // The Boolean default is unboxed to boolean, so a null default throws
        // NullPointerException.
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取String类型的值
     */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * 获取一个String集合的值
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> safeDefaultValue = (Set<String>) ZeusTransformUtils.wrapperContextForParams(defaultValue, Set.class, "jaldalix.plugin.cloudgame");
        // Returns the stored set, or the wrapped default when the key is absent.
        return preferences.getStringSet(key, safeDefaultValue);
    }

    /**
     * 获取Integer类型的值
     */
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    /***
     * 获取Long类型的值
     */
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /***
     * 获取Float类型的值
     */
    public float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    /***
     * 是否存在key键
     */
    public boolean containsKey(String key) {
        return preferences.contains(key);
    }

    /***
     * 移除某一个键
     */
    public boolean removeKey(String key) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        // Uses commit(), which writes synchronously and returns whether it succeeded, unlike the
        // apply() used by the save methods.
        return edit.commit();
    }

    /**
     * 清除所有的值
     */
    public void clear() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        // Clears only the preferences file; the ssids string kept in the provider settings is
        // untouched.
        edit.commit();
    }

    public boolean isSharedConfigReady() {
        // Answers from the provider settings that hold the ssids, not from the preferences.
        return sharedSettings.fz();
    }
}
