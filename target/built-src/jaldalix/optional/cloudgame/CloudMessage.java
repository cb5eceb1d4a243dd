package jaldalix.optional.cloudgame;

public class CloudMessage {
    public String message;
    public String mid;

    public CloudMessage() {}

    /**
     * Takes mid first, then message, the reverse of the field order.
     */
    public CloudMessage(String mid, String message) {
        this.message = message;
        this.mid = mid;
    }
}
