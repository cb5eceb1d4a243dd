package jaldalix.optional.cloudgame;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface SerializationContext {
    JsonElement serialize(Object obj);

    /**
     * Serializes obj as the given type rather than its runtime class.
     */
    JsonElement serializeWithType(Object obj, Type type);
}
