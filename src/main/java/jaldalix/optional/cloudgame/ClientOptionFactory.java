/*
 * Static factories return ClientOptionAction lambdas that capture one value and store it on a
 * ClientOptionTarget when the action is later run, either on the target itself or on its
 * legacyConfig(). Nothing touches a target until the action is invoked, so callers can build
 * actions up front and apply them to a target later. The session, listener and config variants
 * wrap their argument with ZeusTransformUtils.wrapperContextForParams for the
 * "jaldalix.plugin.cloudgame" plugin twice: once when the action is created and once when it is
 * applied.
 */
package jaldalix.optional.cloudgame;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * 用于生成修改客户端选项动作的工厂
 */
@Deprecated
public class ClientOptionFactory {

    public static ClientOptionAction sessionContextOption(CredentialProvider session) {
    CredentialProvider safeSession = (CredentialProvider) ZeusTransformUtils.wrapperContextForParams(session, CredentialProvider.class, "jaldalix.plugin.cloudgame");
        return target -> applySessionContext(safeSession, target);
    }

    private static void applySessionContext(CredentialProvider session, ClientOptionTarget target) {
        target.setSessionContext((CredentialProvider) ZeusTransformUtils.wrapperContextForParams(session, CredentialProvider.class, "jaldalix.plugin.cloudgame"));
    }

    public static ClientOptionAction listenerOption(ClientListener listener) {
    ClientListener safeListener = (ClientListener) ZeusTransformUtils.wrapperContextForParams(listener, ClientListener.class, "jaldalix.plugin.cloudgame");
        return target -> applyListener(safeListener, target);
    }

    private static void applyListener(ClientListener listener, ClientOptionTarget target) {
        target.setListener((ClientListener) ZeusTransformUtils.wrapperContextForParams(listener, ClientListener.class, "jaldalix.plugin.cloudgame"));
    }

    public static ClientOptionAction streamConfigOption(StreamConfig streamConfig) {
        // The StreamConfig is captured by reference without wrapping, and it replaces whatever the
        // legacy config held.
        return target -> applyStreamConfig(streamConfig, target);
    }

    private static void applyStreamConfig(StreamConfig streamConfig, ClientOptionTarget target) {
        target.legacyConfig().setStreamConfig(streamConfig);
    }

    public static ClientOptionAction dimensionsOption(int width, int height) {
        // The order of actions matters here: a streamConfigOption applied after this one swaps in
        // a different StreamConfig, which does not carry these sizes.
        return target -> applyDimensions(width, height, target);
    }

    private static void applyDimensions(int width, int height, ClientOptionTarget target) {
        // Width and height are written into the StreamConfig the legacy config already holds, not
        // into a new one, so that config must be present when this runs.
        target.legacyConfig().getStreamConfig().setWidth(width);
        target.legacyConfig().getStreamConfig().setHeight(height);
    }

    private static void applyGameId(String gameId, ClientOptionTarget target) {
        target.legacyConfig().setGameId(gameId);
    }

    public static ClientOptionAction gameIdOption(String gameId) {
        // The id is captured as given; null or empty values are not checked here.
        return target -> applyGameId(gameId, target);
    }


    public static ClientOptionAction configOption(ClientConfig config) {
    ClientConfig safeConfig = (ClientConfig) ZeusTransformUtils.wrapperContextForParams(config, ClientConfig.class, "jaldalix.plugin.cloudgame");
        return target -> applyConfig(safeConfig, target);
    }

    private static void applyConfig(ClientConfig config, ClientOptionTarget target) {
        target.setClientConfig((ClientConfig) ZeusTransformUtils.wrapperContextForParams(config, ClientConfig.class, "jaldalix.plugin.cloudgame"));
    }
}
