package jaldalix.optional.cloudgame;

/**
 * 描述事件上报的各种参数
 */
public class EventRecord {
    //事件源
    public String source;
    //事件分类
    public String tag;
    //事件名称
    public String label;
    //事件类型
    public String eventType;
    //事件值
    public long value;
    //事件扩展数字
    public long extra;
    //事件上报时间戳
    public long timestamp;

    /**
     * Package-private, so only classes in this package can create records.
     */
    EventRecord() {}
}
