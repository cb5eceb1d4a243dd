/*
 * Supplies the core data service as a function object, fetching it from ServiceManager on every
 * invoke; CoreDataHelper wraps it in lazy so it runs once.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

internal object CoreDataProvider : () -> ICoreDataService {
    override fun invoke(): ICoreDataService {
        return loadCoreDataService()
    }

    fun loadCoreDataService(): ICoreDataService {
        return ServiceManager.getService(ICoreDataService::class.java)
    }
}
