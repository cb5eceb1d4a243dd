/*
 * Redirect modes as constants whose string Jackson writes and reads through getType. Input with no
 * match falls back to REDIRECT_UNKNOWN when Jackson's default-value feature is enabled.
 */
package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import com.meituan.robust.ChangeQuickRedirect;

public enum RedirectType {
    REDIRECT_MIRROR("Mirror"),
    REDIRECT_ASYNC("Async"),
    @JsonEnumDefaultValue
    REDIRECT_UNKNOWN("Unknown");

    public static ChangeQuickRedirect changeQuickRedirect;

    private String type;

    RedirectType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }


    @JsonValue
    public String getType() {
        return type;
    }


    /**
     * The constant is shared, so the new string shows in every later toString and getType call on
     * it.
     */
    public RedirectType setType(String type) {
        this.type = type;
        return this;
    }
}
