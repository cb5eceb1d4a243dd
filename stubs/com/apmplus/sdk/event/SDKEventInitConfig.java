// Stand-in for the APM SDK's event config. Events stay on this machine, so it names no
// collection or upload addresses.
package com.apmplus.sdk.event;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class SDKEventInitConfig {
    private String aid;
    private String token;
    private Context context;
    private SDKEventIDynamicParams dynamicParams;

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getEventRequestUrls() {
        return Collections.emptyList();
    }

    public List<String> getEventUploadUrls() {
        return Collections.emptyList();
    }

    public static class Builder {
        private final SDKEventInitConfig config = new SDKEventInitConfig();

        public Builder aid(String aid) {
            config.aid = aid;
            return this;
        }

        public Builder token(String token) {
            config.token = token;
            return this;
        }

        public Builder context(Context context) {
            config.context = context;
            return this;
        }

        public Builder setDynamicParams(SDKEventIDynamicParams params) {
            config.dynamicParams = params;
            return this;
        }

        public SDKEventInitConfig build() {
            return config;
        }
    }
}
