/*
 * Receiver classes and extension functions in a companion object, for ReflectUtilTest to reach by
 * reflection; each body returns its receiver kind and arguments as one string, so the test sees
 * which overload ran and what arrived.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils

/** Receivers standing for two scenes. */
class FakeAdScene
class FakeGameScene

/**
 * Shaped like impl.extension.CloudExtension: the bodies are extension functions in a companion
 * object, one name on two receivers.
 */
class TestExtension {
    companion object {
        fun FakeAdScene.requestAdCloud(extra: Map<String, Any>?): String {
            return "ad:$extra"
        }

        fun FakeGameScene.requestAdCloud(extra: Map<String, Any>?): String {
            return "game:$extra"
        }

        fun FakeAdScene.onStateCloud(state: String, code: Int, old: String?): String {
            return "$state/$code/$old"
        }

        fun FakeAdScene.failCloud() {
            throw IllegalStateException("body failed")
        }
    }
}
