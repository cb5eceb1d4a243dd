// Stand-in for the HMY message SDK's send-result callback.
package com.cloudplay.messagesdk;

public interface SendCallback {
    void onResult(boolean isSuccess, String code);
}
