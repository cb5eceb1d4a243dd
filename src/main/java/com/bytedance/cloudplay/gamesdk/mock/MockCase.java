/*
 * A mutable bean that Gson fills from mock_cases.json or that is built from the panel.
 * MockHelper.invokeCallback uses callbackName to find the method to call, and params to fill that
 * method's arguments by parameter name.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import java.util.Map;

/**
 * One mocked answer: the scene it belongs to, the callback it calls and the values passed to it,
 * keyed by the callback's parameter names.
 */
public class MockCase {
    private String sceneName;
    private String callbackName;
    /**
     * A parameter name with no entry here leaves that argument null.
     */
    private Map<String, Object> params;

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getCallbackName() {
        return callbackName;
    }

    public void setCallbackName(String callbackName) {
        this.callbackName = callbackName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
