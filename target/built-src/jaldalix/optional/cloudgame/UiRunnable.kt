package jaldalix.optional.cloudgame

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

/**
 * Adapts a lambda to Runnable so it can be posted to the main handler.
 */
class UiRunnable(private val action: () -> Unit) : Runnable {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun run() {
        if (PatchProxy.proxy(arrayOf<Any?>(), this, changeQuickRedirect, false, "b3c4bafdd5b414b534187df62bf374fc") != null) return
        action()
    }
}
