package jaldalix.optional.cloudgame;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * ValueSerializer用于自定义数据转化为json数据结构
 */
public interface ValueSerializer<T> {

    /**
     * Converts src to a JSON tree. The context serializes nested values.
     */
    JsonElement serialize(T src, Type typeOfSrc, SerializationContext context);
}
