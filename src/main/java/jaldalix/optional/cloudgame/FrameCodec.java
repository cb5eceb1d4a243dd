/*
 * Converts between WsChannelMsg and frame bytes; only decode declares IOException.
 */
package jaldalix.optional.cloudgame;

import java.io.IOException;

/**
 * Turns a websocket channel message into the bytes of one binary websocket frame and back.
 */
public interface FrameCodec extends MessageConverter {
    WsChannelMsg decode(byte[] frameBytes) throws IOException;

    byte[] encode(WsChannelMsg message);
}
