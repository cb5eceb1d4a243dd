// Stand-in for the host game framework's websocket channel plug-in service.
package com.bytedance.ttgame.tob.common.plugin.api.ws;

import com.bytedance.ttgame.tob.common.plugin.api.ws.instance.IWsChannelInstance;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IWsChannelService extends IService {
    IWsChannelInstance getWsChannelInstance();
}
