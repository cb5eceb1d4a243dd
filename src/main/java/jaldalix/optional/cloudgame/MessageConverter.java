package jaldalix.optional.cloudgame;

import java.io.IOException;

/**
 * 数据转换类
 * 如果想自己实现, 则实现此接口并通过{@link jaldalix.optional.cloudgame.WsMsgConverterFactory#setConverter(MessageConverter)}设置即可
 */
public interface MessageConverter {

    /**
     * @param message 要转换为字节的消息, 一般进行编码
     */
    byte[] encode(WsChannelMsg message);

    /**
     * @param bytes 要转换为消息的字节, 一般进行解码
     */
    WsChannelMsg decode(byte[] bytes) throws IOException;
}
