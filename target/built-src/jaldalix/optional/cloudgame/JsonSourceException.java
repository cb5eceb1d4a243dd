package jaldalix.optional.cloudgame;

import com.google.gson.JsonParseException;

/**
 * 用于描述JsonSource有数据制造问题中断Json to Java data转化
 */
public final class JsonSourceException extends JsonParseException {
    private static final long serialVersionUID = 1L;

    public JsonSourceException(String message) {
        super(message);
    }

    public JsonSourceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Wraps a cause, such as the MalformedJsonException caught in JsonElementIterator.hasNext.
     */
    public JsonSourceException(Throwable cause) {
        super(cause);
    }

}
