/*
 * URL schemes as constants whose scheme string is what Jackson serializes through getScheme. Input
 * with no match falls back to PROTOCOL_UNKNOWN when Jackson's default-value feature is enabled.
 */
package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import com.meituan.robust.ChangeQuickRedirect;

public enum Protocol {
    PROTOCOL_HTTP("http"),
    PROTOCOL_HTTPS("https"),
    @JsonEnumDefaultValue
    PROTOCOL_UNKNOWN("unknown");
    public static ChangeQuickRedirect changeQuickRedirect;
    private String scheme;
    Protocol(String scheme) {
        this.scheme= scheme ;
    }

    @JsonValue
    public String getScheme() {
        return scheme;
    }

    /**
     * The constant is shared, so the new scheme shows in every later toString and getScheme call
     * on it.
     */
    public Protocol setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }


    @Override
    public String toString() {
        return scheme;
    }
}
