package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;

/**
 * Indicates whether to copy the metadata of the source object or replace it with metadata that has been specified elsewhere
 **/
public enum MetadataDirective {
    /**
     * The strings are upper case and have no setter, so each constant always keeps the string it
     * was declared with.
     */
    METADATA_DIRECTIVE_COPY("COPY"),
    METADATA_DIRECTIVE_REPLACE("REPLACE"),
    METADATA_DIRECTIVE_UNKNOWN("UNKNOWN");

    public static ChangeQuickRedirect changeQuickRedirect;

    private String type;

    MetadataDirective(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
