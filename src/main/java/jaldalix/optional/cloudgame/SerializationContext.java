package jaldalix.optional.cloudgame;

import java.lang.reflect.Type;

public interface SerializationContext {
    JsonElement2 serialize(Object obj);

    /**
     * Serializes obj as the given type rather than its runtime class.
     */
    JsonElement2 serializeWithType(Object obj, Type type);
}
