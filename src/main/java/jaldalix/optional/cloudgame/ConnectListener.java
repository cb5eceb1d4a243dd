/*
 * Receives connection lifecycle events, text messages, parsed system commands and new stream ids.
 */
package jaldalix.optional.cloudgame;

public interface ConnectListener {


    void onStreamAdded(String streamId);


    void onMessage(String message);


    void onSystemMessage(CommandMessage messageArgs);


    void onDisconnected();


    void onConnect();

    void onFailed(int code, String message);

}
