package jaldalix.optional.cloudgame

import android.os.Handler
import android.os.Looper

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

import org.json.JSONObject

@JvmField
var changeQuickRedirect: ChangeQuickRedirect? = null

/**
 * One handler on the main looper, created when this file's class is first loaded.
 */
private val handler = Handler(Looper.getMainLooper())

@Suppress("UNCHECKED_CAST")
internal fun JSONObject.toMap( // 用于JSONObject转Map
    keyMaps: (String) -> (String)
): HashMap<String, Any> {
    PatchProxy.proxy(arrayOf<Any?>(this, keyMaps), null, changeQuickRedirect, true, "7b9a783cdca332a802e34600ffb3a46d")?.let { return it.result as HashMap<String, Any> }

    val map = HashMap<String, Any>()
    keys().forEach {
        map[keyMaps(ZeusTransformUtils.preCheckCast(it, String::class.java, "jaldalix.plugin.cloudgame") as String)] = get(it).toString()
    }
    return map
}

internal fun mainThreadHandler() = handler

internal fun Any.runOnUiThread(action: () -> Unit) {
    if (PatchProxy.proxy(arrayOf<Any?>(this, action), null, changeQuickRedirect, true, "887cb91302b7d19c87edaafd56d23e1d") != null) {
        return
    }

    // On the main thread the action runs at once, before this returns. Otherwise it is posted and
    // runs later.
    if (Thread.currentThread() == Looper.getMainLooper().thread) {
        action()
        return
    }
    handler.post(ZeusTransformUtils.preCheckCast(UiRunnable(action), Runnable::class.java, "jaldalix.plugin.cloudgame") as Runnable)
}
