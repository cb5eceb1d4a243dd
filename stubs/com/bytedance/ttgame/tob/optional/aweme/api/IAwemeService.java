// Stand-in for the host game framework's short-video account module.
package com.bytedance.ttgame.tob.optional.aweme.api;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IAwemeService extends IService {
    void clearDouYinAuthInfo();
}
