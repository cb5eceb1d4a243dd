/*
 * Adds an Access-Token header, taken from the cloud game service, to each outgoing request whose
 * URL does not match the configured inject blacklist, and only while that service reports a
 * logged-in user; any other request goes on with its headers as they were.
 */
package jaldalix.optional.cloudgame

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

class AccessTokenInterceptor : Interceptor {
    /**
     * Looked up from the service manager on every read, so a token set after login is used by the
     * next request.
     */
    private val accessToken: String?
        get() {
            val cloudGameService = ServiceManager.getService(ICloudGameService::class.java)
            return cloudGameService.accessToken
        }

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request() ?: return chain.proceed(null)
        if (CloudGameTokenConfig.loadConfig().matchesInjectBlackUrl(request.url)) {
            return chain.proceed(request)
        }

        // Copies the headers so the incoming request is left as it was; the rebuilt request gets
        // this list in their place.
        val headerList: MutableList<Header> = ArrayList(request.headers)
        val accessToken = accessToken
        if (accessToken != null) {
            val cloudGameService = ServiceManager.getService(ICloudGameService::class.java)
            if (cloudGameService.isLogin) {
                // 未登录不加 access-token
                headerList.add(Header("Access-Token", accessToken))
            }
        }
        return chain.proceed(request.newBuilder().headers(headerList).build())
    }
}
