/*
 * Restore tiers (Standard, Expedited, Bulk) as constants whose string Jackson writes and reads
 * through getType. Input with no match falls back to RESTORE_TIER_TYPE_UNKNOWN when Jackson's
 * default-value feature is enabled.
 */
package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonValue;

import com.meituan.robust.ChangeQuickRedirect;

public enum RestoreTier {
    TIER_STANDARD("Standard"),
    TIER_EXPEDITED("Expedited"),
    TIER_BULK("Bulk"),
    @JsonEnumDefaultValue
    RESTORE_TIER_TYPE_UNKNOWN("Unknown");

    public static ChangeQuickRedirect changeQuickRedirect;

    private String type;

    RestoreTier(String type) {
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
    public RestoreTier setType(String type) {
        this.type = type;
        return this;
    }
}
