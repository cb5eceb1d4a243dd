/*
 * Five connection states with no data of their own; only names and ordinals tell them apart.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based values.
 */
public enum ConnectionStatus {
    ACTIVE,
    SECONDARY_ACTIVE,
    PLUMB,
    STABLE,
    IDLE;
    public static ChangeQuickRedirect changeQuickRedirect;

}
