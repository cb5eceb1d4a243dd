/*
 * Adapts the message SDK to the CloudGame interface. init obtains the SDK instance and decides
 * synchronously whether the process runs in a cloud runtime. It then reports either
 * onNotCloudRuntime, followed by a disconnect, or onReady, and installs a handler that turns
 * incoming SDK messages into CloudMessage objects. Send results come back through messageCallback
 * as status events, while room info and archive info are only logged.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.cloudplay.messagesdk.MessageListener;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.SendCallback;
import com.cloudplay.messagesdk.entity.MessageInfo;

public class HmyCloudGame implements CloudGame {

    private MessageSDK messageSdk;
    private InitCallback initCallback;

    private SendCallback messageCallback = new SendCallback() {

        @Override
        public void onResult(boolean isSuccess, String code) {
            if (initCallback != null) {
                // Maps the boolean send result to a status code, 0 for success and -1 for failure,
                // with the SDK's code string as the message and an empty payload.
                int errCode = isSuccess ? 0 : -1;
                initCallback.onStatus(errCode, code, "");
            }
        }
    };

    @Override
    public void init(Context applicationContext, String poolId, InitCallback callback) {
        messageSdk = MessageSDK.getInstance(applicationContext.getPackageName(), "YOUR_HMY_APP_ID");
        this.initCallback = callback;

        // Both outcomes are reported before init returns, so a delegating caller may start the
        // next provider from inside this call, before destroy() and setMessageHandler run.
        if (!messageSdk.isRunningCloud()) {
            if (initCallback != null) {
                initCallback.onNotCloudRuntime();
            }
            destroy();
        } else {
            if (initCallback != null) {
                initCallback.onReady();
            }
        }

        messageSdk.setMessageHandler(new MessageListener() {
            @Override
            public void onMessage(MessageInfo messageInfo) {
                // Uses the callback argument captured here, not the initCallback field, so
                // destroy() clearing that field does not stop this forwarding.
                if (callback != null) {
                    callback.onMessage(poolId, new CloudMessage(messageInfo.getMid(), messageInfo.getPayload()));
                }
            }
        });
    }

    @Override
    public CloudMessage sendMessage(String message) {
        if (messageSdk != null) {
            MessageInfo messageInfo = messageSdk.sendMessage(message, messageCallback);
            CloudMessage returnMsg = new CloudMessage();
            returnMsg.message = messageInfo.getPayload();
            returnMsg.mid = String.valueOf(messageInfo.getMid());
            return returnMsg;
        }
        return null;
    }

    @Override
    public boolean isConnected() {
        if (messageSdk != null) {
            // Connected here means the SDK detects a cloud runtime.
            return messageSdk.isRunningCloud();
        }
        return false;
    }

    @Override
    public void getExtra(ResultCallback<String> callback) {
        if (messageSdk != null && callback != null) {
            // Answered synchronously from the SDK's config info, with no command round trip.
            callback.receive(messageSdk.getConfigInfo());
        }
    }

    @Override
    public void getRoomInfo(ResultCallback<String> callback) {
        // The callback is never invoked.
        ByteLogger.w("HMY no support to getRoomInfo");
    }

    @Override
    public void setArchiveInfo(String url) {
        ByteLogger.w("HMY no support to setArchiveInfo");
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (messageSdk != null) {
            messageSdk.setDebug(isDebug);
        }
    }

    @Override
    public void destroy() {
        if (messageSdk != null) {
            messageSdk.disConnect();
        }
        initCallback = null;
    }

    @Override
    public String getProviderName() {
        return "HMY";
    }
}
