// Stand-in for the APM SDK's per-event ids (device and user), which the app supplies.
package com.apmplus.sdk.event;

public abstract class SDKEventIDynamicParams {
    public abstract String getDid();

    public abstract String getUserId();
}
