// Stand-in for the object-storage client's put result: where the object was stored.
package jaldalix.optional.cloudgame;

public class PutObjectFromFileOutput {
    private final String requestInfo;

    PutObjectFromFileOutput(String requestInfo) {
        this.requestInfo = requestInfo;
    }

    public String getRequestInfo() {
        return requestInfo;
    }
}
