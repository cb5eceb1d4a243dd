/*
 * Lazily builds a cloud ws channel proxy from the optional ws channel service and hands it out.
 * The first read of wsChannelProxy triggers the service lookup, and the runnable stores a
 * CloudWsChannelProxy when the service is present.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.wschannelproxy.IWsChannelProxy
import com.bytedance.ttgame.tob.common.host.base.api.service.OptionalServiceManager
import com.bytedance.ttgame.tob.common.plugin.api.ws.IWsChannelService
import java.util.concurrent.atomic.AtomicBoolean

object WsChannelProxyManager {

    private var proxy: IWsChannelProxy? = null

    private val hasInit = AtomicBoolean(false)

    // The proxy is requested from the ws channel service only on the first access
    val wsChannelProxy: IWsChannelProxy?
        get() {
            // compareAndSet lets only the first reader request the service; if the service came
            // back null or has not been delivered yet, later reads keep returning null with no
            // retry.
            if (hasInit.compareAndSet(false, true)) {
                OptionalServiceManager.getService(WsChannelServiceTarget, WsChannelServiceRunnable)
            }
            return proxy
        }

    private object WsChannelServiceTarget : OptionalServiceManager.ServiceTarget<IWsChannelService> {
        override fun get(): Class<IWsChannelService> = IWsChannelService::class.java
    }

    private object WsChannelServiceRunnable : OptionalServiceManager.ServiceRunnable<IWsChannelService> {
        override fun run(service: IWsChannelService?) {
            applyService(service)
        }

        private fun applyService(service: IWsChannelService?) {
            service?.let {
                proxy = CloudWsChannelProxy(it.getWsChannelInstance())
            }
        }
    }
}
