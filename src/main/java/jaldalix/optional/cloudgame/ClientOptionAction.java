/*
 * Callback that changes a ClientOptionTarget; ClientOptionFactory returns such lambdas.
 */
package jaldalix.optional.cloudgame;

/**
 * 用于修改客户端选项的动作
 */
@FunctionalInterface
@Deprecated
public interface ClientOptionAction {

  void clientOption(ClientOptionTarget target);
}
