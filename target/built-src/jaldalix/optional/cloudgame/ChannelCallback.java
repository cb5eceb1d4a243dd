package jaldalix.optional.cloudgame;

public interface ChannelCallback {

    void onBinaryMessage(String id, byte[] data);

    void onClose();

    void onFailed(int code, String reason);
}
