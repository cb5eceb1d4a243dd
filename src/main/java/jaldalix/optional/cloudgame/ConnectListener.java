package jaldalix.optional.cloudgame;

public interface ConnectListener {


    void onSessionClosed(String client);


    void onMessage(String message);


    void onSystemMessage(CommandMessage messageArgs);


    void onDisconnected();


    void onConnect();

    void onFailed(int code, String message);

}
