package com.bytedance.ttgame.tob.optional.cloudgame.impl

import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameInnerService
import jaldalix.optional.cloudgame.CloudGameEnvService

class CloudGameInnerServiceImpl : AbsOptionalService(), ICloudGameInnerService {
    /**
     * Passes the lookup straight to CloudGameEnvService.getDouYinParam and returns its result unchanged.
     */
    override fun getExtra(extraKey: String): String? {
        return CloudGameEnvService.getDouYinParam(extraKey)
    }
}
