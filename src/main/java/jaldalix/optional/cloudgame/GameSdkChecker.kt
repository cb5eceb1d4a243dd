/*
 * Answers on each call from CloudPreStartConfig.isCloudPreStartEnabled without caching, so a
 * config change shows at the next check.
 */
package jaldalix.optional.cloudgame

/**
 * Whether the plug-in must wait for the game SDK's cloud scene before its own init and logins. It
 * must when pre-start is on: the host then goes on before the cloud scene is ready, and the scene's
 * success counts down the "gamesdk_init" latch tag.
 */
object GameSdkChecker {
    fun needWaitGameSdkInit(): Boolean {
        return CloudPreStartConfig.isCloudPreStartEnabled()
    }
}
