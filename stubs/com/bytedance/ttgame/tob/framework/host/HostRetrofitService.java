// Stand-in for the host game framework's HTTP service. Each base URL gets a Square Retrofit over
// OkHttp with Gson bodies; an interface method returning LiveData<ApiResponse<T>> starts its call
// when first observed and posts the answer to the main thread. Every request first goes through
// the interceptors added (each made by its factory for the request).
package com.bytedance.ttgame.tob.framework.host;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import jaldalix.android.arch.lifecycle.LiveData;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class HostRetrofitService implements IRetrofitService {
    private final List<IFactory<Interceptor>> factories = new CopyOnWriteArrayList<>();
    private final Map<String, Retrofit> retrofits = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(this::intercept).build();

    void reset() {
        factories.clear();
        retrofits.clear();
    }

    @Override
    public void addInterceptor(IFactory<Interceptor> factory) {
        factories.add(factory);
    }

    @Override
    public Retrofit getRetrofit(String baseUrl) {
        return retrofits.computeIfAbsent(baseUrl, url -> new Retrofit(new retrofit2.Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build()));
    }

    private okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        List<Interceptor> interceptors = new ArrayList<>();
        for (IFactory<Interceptor> factory : factories) {
            interceptors.add(factory.create());
        }
        Request request = toRequest(chain.request());
        try {
            return new Chain(interceptors, 0, request, chain).proceed(request).raw();
        } catch (IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Request toRequest(okhttp3.Request request) {
        List<Header> headers = new ArrayList<>();
        for (int i = 0; i < request.headers().size(); i++) {
            headers.add(new Header(request.headers().name(i), request.headers().value(i)));
        }
        return new Request(request.url().toString(), headers);
    }

    private static final class Chain implements Interceptor.Chain {
        private final List<Interceptor> interceptors;
        private final int index;
        private final Request request;
        private final okhttp3.Interceptor.Chain okChain;

        Chain(List<Interceptor> interceptors, int index, Request request, okhttp3.Interceptor.Chain okChain) {
            this.interceptors = interceptors;
            this.index = index;
            this.request = request;
            this.okChain = okChain;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public SsResponse<?> proceed(Request next) throws Exception {
            // a null request goes on as the one this chain holds
            Request sent = next == null ? request : next;
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new Chain(interceptors, index + 1, sent, okChain));
            }
            Headers.Builder headers = new Headers.Builder();
            for (Header header : sent.getHeaders()) {
                headers.add(header.getName(), header.getValue());
            }
            okhttp3.Request okRequest = okChain.request().newBuilder().url(sent.getUrl()).headers(headers.build()).build();
            return new SsResponse<>(okChain.proceed(okRequest));
        }
    }

    private static final class LiveDataCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, retrofit2.Retrofit retrofit) {
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            Type answer = getParameterUpperBound(0, (ParameterizedType) returnType);
            if (getRawType(answer) != ApiResponse.class) {
                throw new IllegalArgumentException("LiveData<ApiResponse<T>> expected: " + returnType);
            }
            Type body = getParameterUpperBound(0, (ParameterizedType) answer);
            return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
                @Override
                public Type responseType() {
                    return body;
                }

                @Override
                public LiveData<ApiResponse<Object>> adapt(Call<Object> call) {
                    return new CallLiveData<>(call);
                }
            };
        }
    }

    private static final class CallLiveData<T> extends LiveData<ApiResponse<T>> {
        private final Call<T> call;
        private final AtomicBoolean started = new AtomicBoolean();

        CallLiveData(Call<T> call) {
            this.call = call;
        }

        @Override
        protected void onActive() {
            if (!started.compareAndSet(false, true)) {
                return;
            }
            call.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    postValue(new ApiResponse<>(response.body(), response.code(),
                            response.isSuccessful() ? null : response.message()));
                }

                @Override
                public void onFailure(Call<T> call, Throwable t) {
                    postValue(new ApiResponse<>(null, -1, String.valueOf(t.getMessage())));
                }
            });
        }
    }
}
