/*
 * Mutable holder passed to loginByGameAccount and loginByGameAccountGPTokenAfter. Either
 * constructor or the setters may fill it, and the no-argument form leaves both fields null until
 * they are set.
 */
package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/** The game's own account login: its login code and its user id. */
public class CloudGameLoginInfo {
    private String loginCode;
    private String gameUserId;

    public CloudGameLoginInfo() {
    }

    public CloudGameLoginInfo(String loginCode, String gameUserId) {
        this.loginCode = loginCode;
        this.gameUserId = gameUserId;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    @Override
    public String toString() {
        // Leaves loginCode out, so logging this object never prints the login code.
        return "CloudGameLoginInfo{gameUserId='" + gameUserId + "'}";
    }
}
