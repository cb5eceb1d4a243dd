/*
 * Wraps one typed value that getResult hands back.
 */
package jaldalix.optional.cloudgame;

/**
 * What an upload task's callable gives back.
 */
public interface TaskResult<T> {
    T getResult();
}
