/*
 * Extends IService like ICloudGameService; getExtra returns one session parameter by its key.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.service;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

/**
 * What the host's other modules ask the cloud-game plug-in: the cloud session's parameters.
 */
public interface ICloudGameInnerService extends IService {
    String getExtra(String extraKey);
}
