package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Versioning states as constants whose string Jackson writes and reads through getType. Input with
 * no match falls back to STATUS_UNKNOWN when Jackson's default-value feature is enabled.
 */
public enum VersioningStatus {
    STATUS_ENABLED("Enabled"),
    STATUS_DISABLED("Disabled"),
    @JsonEnumDefaultValue
    STATUS_UNKNOWN("Unknown");

    public static ChangeQuickRedirect changeQuickRedirect;

    private String type;

    VersioningStatus(String type) {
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
    public VersioningStatus setType(String type) {
        this.type = type;
        return this;
    }
}
