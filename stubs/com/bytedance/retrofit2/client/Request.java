// Stand-in for the host HTTP client's request as interceptors see it: its URL and headers.
package com.bytedance.retrofit2.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Request {
    private final String url;
    private final List<Header> headers;

    public Request(String url, List<Header> headers) {
        this.url = url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private String url;
        private List<Header> headers;

        Builder(Request request) {
            url = request.url;
            headers = request.headers;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(url, headers);
        }
    }
}
