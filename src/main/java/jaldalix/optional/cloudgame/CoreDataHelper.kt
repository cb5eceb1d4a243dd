/*
 * Reports whether the host's core data service is omnichannel and which osdkType link variant it
 * names; each check returns false whenever the service cannot be obtained or read.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService

object CoreDataHelper {

    /**
     * Resolved on first access; if the lookup throws, Kotlin's lazy caches nothing and retries on
     * the next call.
     */
    private val coreDataLazy = lazy { CoreDataProvider.invoke() }

    fun isOmnichannel(): Boolean {
        return try {
            getCoreDataService().isOmnichannel
        } catch (t: Throwable) {
            false
        }
    }

    fun isDataLink(): Boolean {
        return try {
            "Omnichannel_DataLink" == getCoreDataService().osdkType
        } catch (t: Throwable) {
            false
        }
    }

    fun isActivityLink(): Boolean {
        return try {
            "Omnichannel_ActivityLink" == getCoreDataService().osdkType
        } catch (t: Throwable) {
            false
        }
    }

    private fun getCoreDataService(): ICoreDataService {
        return coreDataLazy.value
    }
}
