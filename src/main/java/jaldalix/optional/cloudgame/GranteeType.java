/*
 * Kinds of grantee, each mapped to the string Jackson writes and reads through getType. Input with
 * no matching string maps to GRANTEE_UNKNOWN when Jackson's default-value feature is enabled.
 */
package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import com.meituan.robust.ChangeQuickRedirect;

public enum GranteeType {
    GRANTEE_GROUP("Group"),
    GRANTEE_USER("CanonicalUser"),
    @JsonEnumDefaultValue
    GRANTEE_UNKNOWN("Unknown");

    public static ChangeQuickRedirect changeQuickRedirect;

    private String type;

    GranteeType(String type) {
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
    public GranteeType setType(String type) {
        this.type = type;
        return this;
    }
}
