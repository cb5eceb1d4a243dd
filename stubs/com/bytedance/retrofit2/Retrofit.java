// Stand-in for the host's HTTP client (a Retrofit fork): it hands the calls on to Square's Retrofit.
package com.bytedance.retrofit2;

public class Retrofit {
    private final retrofit2.Retrofit delegate;

    public Retrofit(retrofit2.Retrofit delegate) {
        this.delegate = delegate;
    }

    public <T> T create(Class<T> service) {
        return delegate.create(service);
    }
}
