// Stand-in for the object-storage client's put request: bucket and key.
package jaldalix.optional.cloudgame;

public class PutObjectInput {
    private String bucket;
    private String key;

    public PutObjectInput setBucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public PutObjectInput setKey(String key) {
        this.key = key;
        return this;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }
}
