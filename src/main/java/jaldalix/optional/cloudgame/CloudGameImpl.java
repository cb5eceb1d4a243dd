/*
 * Fronts a fixed, ordered list of providers and forwards each call to whichever one first reports
 * ready. init starts initProvider at index 0. Each provider that answers onNotCloudRuntime hands
 * over to the next, and running off the end reports onNotCloudRuntime to the caller. Until a
 * provider is ready, delegate stays null and calls do nothing, return null or return false.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * MsgSDK代理
 */
public class CloudGameImpl implements CloudGame {
    List<CloudGame> providers;

    /**
     * Set only from a provider's onReady; destroy() does not reset it.
     */
    CloudGame delegate;

    public CloudGameImpl() {
        providers = new ArrayList<>();
        providers.add(new HmyCloudGame());//先尝试HMY
        providers.add(new BtdCloudGame());
    }

    @Override
    public void init(Context context, String poolId, InitCallback callback) {
        initProvider(0, context, poolId, callback);
    }

    @Override
    public CloudMessage sendMessage(String message) {
        if (delegate == null) {
            ByteLogger.w("MsgSdkDelegate：mProxySdk is null.");
            return null;
        }
        return delegate.sendMessage(message);
    }

    @Override
    public boolean isConnected() {
        if (delegate != null) {
            return delegate.isConnected();
        }
        return false;
    }

    @Override
    public void setDebug(boolean isDebug) {
        if (delegate != null) {
            delegate.setDebug(isDebug);
        }
    }

    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public String getProviderName() {
        if (delegate != null) {
            return delegate.getProviderName();
        }
        return null;
    }

    @Override
    public void getExtra(ResultCallback<String> callback) {
        if (delegate != null) {
            delegate.getExtra(callback);
        }
    }

    @Override
    public void getRoomInfo(ResultCallback<String> callback) {
        if (delegate != null) {
            delegate.getRoomInfo(callback);
        }
    }

    @Override
    public void setArchiveInfo(String url) {
        if (delegate != null) {
            delegate.setArchiveInfo(url);
        }
    }

    final void initProvider(final int index, final Context context, final String poolId, final InitCallback callback) {
        ByteLogger.d("MsgSdkDelegate:start init.");
        // Worked case with two providers: if HMY reports onNotCloudRuntime, the call recurses with
        // index 1 for BTD. If BTD also does, index 2 equals size() and the else branch tells the
        // caller it is not in a cloud runtime.
        if (index < providers.size()) {
            // The wrapper captures index, so onReady can record which provider succeeded and
            // onNotCloudRuntime knows where to continue; onMessage and onStatus pass straight
            // through.
            providers.get(index).init(context, poolId, new InitCallback() {
                @Override
                public void onReady() {
                    delegate = providers.get(index);
                    if (callback != null) {
                        callback.onReady();
                    }
                    ByteLogger.d("MsgSdkDelegate:onInitSuccess");
                }

                @Override
                public void onNotCloudRuntime() {
                    // 当前提供方不可用时尝试下一个
                    initProvider(index + 1, context, poolId, callback);
                }

                // A failure ends the search: unlike onNotCloudRuntime, it is reported to the
                // caller, no later provider is tried, and delegate is not set.
                @Override
                public void onFailed(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onFailed(errCode, errMsg);
                    }
                    ByteLogger.d("MsgSdkDelegate:onFailed:code[" + errCode + "]," + "msg[" + errMsg + "]");
                }

                @Override
                public void onMessage(String poolId, CloudMessage cloudMessage) {
                    if (callback != null) {
                        callback.onMessage(poolId, cloudMessage);
                    }
                }

                @Override
                public void onStatus(int code, String message, String payload) {
                    if (callback != null) {
                        callback.onStatus(code, message, payload);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onNotCloudRuntime();
            }
            ByteLogger.d("MsgSdkDelegate:onNotCloudRuntime");
        }
    }
}
