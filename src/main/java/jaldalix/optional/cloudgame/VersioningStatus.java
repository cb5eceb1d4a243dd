package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

public enum VersioningStatus {
    STATUS_ENABLED("Enabled"),
    STATUS_DISABLED("Disabled"),
    @UnknownMarker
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

    @ValueMarker
    public String getType() {
        return type;
    }

    /**
     * Changes the shared constant, so every use of it, and toString, returns the new string.
     */
    public VersioningStatus setType(String type) {
        this.type = type;
        return this;
    }
}
