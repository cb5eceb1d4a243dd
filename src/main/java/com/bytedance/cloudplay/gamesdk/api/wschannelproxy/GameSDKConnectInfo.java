/*
 * Plain holder of the settings for opening the long link. There are no defaults or checks, so
 * unset lists and maps are null.
 */
package com.bytedance.cloudplay.gamesdk.api.wschannelproxy;

import java.util.List;
import java.util.Map;

public class GameSDKConnectInfo {
    public int wsChannelId;
    public int fpid;
    public int aid;
    public String appKey;
    public int appVersion;
    public String deviceId;
    public String installId;
    /**
     * A list, so several link URLs can be given.
     */
    public List<String> wsChannelUrl;
    public Map<String, String> extra;
}
