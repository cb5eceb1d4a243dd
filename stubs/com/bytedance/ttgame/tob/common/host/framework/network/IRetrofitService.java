// Stand-in for the host game framework's HTTP service: a Retrofit per base URL, and interceptors
// (made by their factories) that every host request goes through.
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;

public interface IRetrofitService extends IService {
    void addInterceptor(IFactory<Interceptor> factory);

    Retrofit getRetrofit(String baseUrl);
}
