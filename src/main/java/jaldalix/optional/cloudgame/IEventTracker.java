/*
 * Sets up event reporting from a ClientConfig, lets an optional EventListener receive events
 * either as separate fields or as one JSON object, and reports parameters given either as a JSON
 * object or as a string map.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * SDK数据上报类
 */
public interface IEventTracker extends CloudGameHook {
    /**
     * 初始化，使用已有的数据进行初始化
     */
    void init(Context context, ClientConfig clientConfig);

    /**
     * 事件回调接口
     */
    interface EventListener {

        void onEvent(Context context, String tag, String label, String key, long value, long extValue, JSONObject extraObj);


        /**
         * Alternative to onEvent: an event name with all data in one JSON object instead of
         * separate fields.
         */
        void onEventV3(String event, JSONObject params);


    }

    /**
     * 注册外部事件监听器
     */
    void setEventListener(EventListener listener);

    void reportEvent(Context context, JSONObject params);

    void reportParams(Context context, Map<String, String> params);

}
