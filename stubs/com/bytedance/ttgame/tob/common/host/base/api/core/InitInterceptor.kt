// Stand-in for the host game framework's init interceptor: the host runs it during its init and
// goes on when it answers (true to go on, or false and a message).
package com.bytedance.ttgame.tob.common.host.base.api.core

import android.app.Activity
import kotlin.jvm.functions.Function2

interface InitInterceptor {
    fun intercept(activity: Activity, callback: Function2<Boolean, @ParameterName(name = "msg") String, Unit>)
}
