/*
 * Lets an option set a client's credential provider, listener and config, and read its legacy
 * config.
 */
package jaldalix.optional.cloudgame;

/**
 * What a ClientOptionAction changes.
 */
@Deprecated
public interface ClientOptionTarget {
    void setSessionContext(CredentialProvider session);

    void setListener(ClientListener listener);

    void setClientConfig(ClientConfig config);

    LegacyCloudGameConfig legacyConfig();
}
