// Stand-in for the object-storage client's builder: the endpoint names the local folder that holds
// the buckets ("file:" prefix optional); credentials are not checked here.
package jaldalix.optional.cloudgame;

import java.io.File;

public class TosClientBuilder {
    private static final String FILE_PREFIX = "file:";

    public TosClient build(String region, String endpoint, String accessKey, String secretKey, String sessionToken) {
        return new TosClient(new File(endpoint.startsWith(FILE_PREFIX) ? endpoint.substring(FILE_PREFIX.length()) : endpoint));
    }
}
