/*
 * init does nothing but write one info log entry through CloudGameLogger.
 */
package jaldalix.optional.cloudgame

/**
 * Called once the cloud scene is up, before the game's splash. Nothing in this plug-in is prepared
 * there yet.
 */
object PreSplashApiManager {
    fun init() {
        CloudGameLogger.i("PreSplashApiManager", "init")
    }
}
