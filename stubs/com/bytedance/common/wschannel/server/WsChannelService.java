// Stand-in for the websocket channel SDK's service (wschannel), the component its messages name
// for replies: a plain Service that takes the process's channel manager when it is created, with
// ab, one binary frame as it came in on a channel.
package com.bytedance.common.wschannel.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jaldalix.optional.cloudgame.WsChannelManager;
import jaldalix.optional.cloudgame.WsChannelManagerProvider;

public class WsChannelService extends Service {
    public WsChannelManager manager;

    @Override
    public void onCreate() {
        manager = WsChannelManagerProvider.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class ab {
        public int channelId;
        public byte[] data;
    }
}
