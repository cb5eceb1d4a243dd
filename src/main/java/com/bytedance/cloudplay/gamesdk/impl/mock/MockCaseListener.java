/*
 * Forwards a mock case to MockHelper by callback name, and logs through DebugTool both a missing
 * callback and anything thrown.
 */
package com.bytedance.cloudplay.gamesdk.impl.mock;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.bytedance.cloudplay.gamesdk.mock.MockCase;
import com.bytedance.cloudplay.gamesdk.mock.MockHelper;
import com.bytedance.cloudplay.gamesdk.mock.MockListener;

/**
 * Answers the mock panel's "Mock" button: calls the game's listener method registered under the
 * case's callback name with the case's params.
 */
public class MockCaseListener implements MockListener {
    private static final String TAG = "MockCaseListener";

    @Override
    public void onMock(MockCase mockCase) {
        // Catches Throwable, so even an Error from the game's listener ends as a log line instead
        // of escaping onMock.
        try {
            if (!MockHelper.inst().invokeCallback(mockCase.getCallbackName(), mockCase.getParams())) {
                DebugTool.e(TAG, "mock fail, no callback " + mockCase.getCallbackName());
            }
        } catch (Throwable tr) {
            DebugTool.e(TAG, "mock fail", tr);
        }
    }
}
