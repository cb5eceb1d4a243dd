/*
 * Session callbacks: payloads with sender id, new streams, system commands, status updates,
 * readiness and failures.
 */
package jaldalix.optional.cloudgame;

public interface MessageListener {


    void onPayload(String userId, TextMessage payload);


    void onStreamAdded(String streamId);


    void onSystemMessage(CommandMessage system);


    void onStatus(int status, String mid, String userId);


    void onReady();

    void onFailed(int code, String message);


}
