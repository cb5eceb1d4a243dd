/*
 * Lets a caller read a map from integer keys to ChannelHolders and be handed its replacements.
 */
package jaldalix.optional.cloudgame;

import java.util.Map;

public interface WsAppMapObserver {
    Map<Integer, ChannelHolder> getWsAppMap();
    void onWsAppMapChanged(Map<Integer, ChannelHolder> map);
}
