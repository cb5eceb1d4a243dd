// Stand-in for the websocket channel SDK's service (wschannel), the component its messages name
// for replies: a plain Service, with ab, one binary frame as it came in on a channel.
package com.bytedance.common.wschannel.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WsChannelService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static class ab {
        public int channelId;
        public byte[] data;
    }
}
