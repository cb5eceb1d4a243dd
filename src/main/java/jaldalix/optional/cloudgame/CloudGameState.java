/*
 * Adds activation and status reporting to connection event handling.
 */
package jaldalix.optional.cloudgame;

public interface CloudGameState extends ConnectionEventListener {

    void activate();

    ConnectionStatus getStatus();

}
