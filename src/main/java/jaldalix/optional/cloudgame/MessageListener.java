package jaldalix.optional.cloudgame;

public interface MessageListener {


    void onPayload(String endpoint, TextMessage paaload);


    void onSessionClosed(String endpoint);


    void onSystemMessage(CommandMessage system);


    void onStatus(int status, String endpoint, String message);


    void onReady();

    void onFailed(int code, String message);


}
