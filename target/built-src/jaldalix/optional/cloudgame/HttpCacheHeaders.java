package jaldalix.optional.cloudgame;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.meituan.robust.ChangeQuickRedirect;

import java.util.Date;

public class HttpCacheHeaders {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Jackson fills these package-private fields from the JSON keys ETag and LastModified; there
     * are no setters.
     */
    @JsonProperty("ETag")
    String eTag;
    @JsonProperty("LastModified")
    Date lastModified;

    public String getETag() {
        return this.eTag;
    }

    public Date getLastModified() {
        return this.lastModified;
    }
}
