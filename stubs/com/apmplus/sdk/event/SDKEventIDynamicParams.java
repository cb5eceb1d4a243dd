// Stand-in for the APM SDK's per-report identity callback (device and user id, read at report time).
package com.apmplus.sdk.event;

public interface SDKEventIDynamicParams {
    String getDid();

    String getUserId();
}
