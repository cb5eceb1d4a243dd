package jaldalix.optional.cloudgame;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.Primitives;
import com.google.gson.stream.JsonReader;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class JsonUtils {
    private static Gson gson = new Gson();

    /**
     * Malformed JSON is printed and gives null; other exceptions still reach the caller.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(InputStream is, Class<T> clazz) {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(is));
            // Primitives.wrap lets a primitive class such as int.class cast the boxed value Gson
            // returns. Any failure gives null. The caller keeps the stream; it is not closed here.
            return Primitives.wrap(clazz).cast(gson.fromJson(reader, clazz));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        // The type is wrapped for the plugin before parsing. Any exception is printed and gives
        // null.
        type = (Type) ZeusTransformUtils.wrapperContextForParams(type, Type.class, "jaldalix.plugin.cloudgame");
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> String toJson(T object) {
        return gson.toJson(object);
    }
}
