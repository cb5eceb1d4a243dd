package jaldalix.optional.cloudgame;

/**
 * Implementations use their own type as T, so copy returns that type.
 */
public interface Copyable<T extends Copyable> {
    /**
     * 获取副本
     *
     * @return 复制体
     */
    T copy();
}
