// Stand-in for the host game framework's base of an optional (plug-in) service: the host calls
// onPrepare before its init interceptors and onInit after them.
package com.bytedance.ttgame.tob.common.host.base.api.service;

import android.content.Context;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public abstract class AbsOptionalService implements IService {
    public void onPrepare(Context context) {
    }

    public void onInit(Context context) {
    }
}
