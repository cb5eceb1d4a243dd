/*
 * A callback that receives a result as an event name and a data string.
 */
package jaldalix.optional.cloudgame;

public interface ResultListener {
    void onResult(String event, String data);
}
