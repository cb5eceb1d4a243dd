/*
 * Logs each scene result that the SDK returns, for example after the exitCloud call, under the
 * CG.EnvService tag.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.Scene

object ResultLogCallback : Scene.CallBack<Result> {
    override fun onResult(result: Result) {
        CloudGameLogger.i("CG.EnvService", result.toString())
    }
}
