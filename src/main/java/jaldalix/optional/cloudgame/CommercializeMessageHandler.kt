/*
 * Adapts the MessageHandler interface onto CommercializeImpl. Each received message goes through
 * dispatchMessage to CommercializeImpl's private handler, which keeps only commercialize messages.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object CommercializeMessageHandler : MessageHandler {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun handleMessage(message: GameCustomMessage) {
        if (PatchProxy.proxy(arrayOf<Any?>(message), this, changeQuickRedirect, false, "53de00727d3f9b72a8817a9976968f19") != null) return
        CommercializeImpl.dispatchMessage(CommercializeImpl, message)
    }
}
