// Stand-in for the host HTTP client's answer as interceptors see it: the OkHttp answer it wraps.
package com.bytedance.retrofit2;

public class SsResponse<T> {
    private final okhttp3.Response raw;

    public SsResponse(okhttp3.Response raw) {
        this.raw = raw;
    }

    public okhttp3.Response raw() {
        return raw;
    }

    public int code() {
        return raw.code();
    }
}
