// Stand-in for the APM SDK's event config. The real one derives the APM service's request and
// upload addresses from its own defaults; there is no APM service here, so both lists are empty.
package com.apmplus.sdk.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SDKEventInitConfig {
    private final String aid;
    private final String token;
    private final Context context;
    private final SDKEventIDynamicParams dynamicParams;

    private SDKEventInitConfig(Builder builder) {
        this.aid = builder.aid;
        this.token = builder.token;
        this.context = builder.context;
        this.dynamicParams = builder.dynamicParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getEventRequestUrls() {
        return new ArrayList<>();
    }

    public List<String> getEventUploadUrls() {
        return new ArrayList<>();
    }

    public static class Builder {
        private String aid;
        private String token;
        private Context context;
        private SDKEventIDynamicParams dynamicParams;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDynamicParams(SDKEventIDynamicParams dynamicParams) {
            this.dynamicParams = dynamicParams;
            return this;
        }

        public SDKEventInitConfig build() {
            return new SDKEventInitConfig(this);
        }
    }
}
