package com.mivilin.rescuesdk.internal.comm.gateway;

/**
 * What the gateway login sends: the session id and nick from the session descriptor, the
 * installation's history id and the device model and build.
 */
public final class LoginRequest {
    private final String sessionId;
    private final String nick;
    private final String historyId;
    private final String deviceModel;
    private final String buildNumber;

    public LoginRequest(String sessionId, String nick, String historyId, String deviceModel, String buildNumber) {
        this.sessionId = sessionId;
        this.nick = nick;
        this.historyId = historyId;
        this.deviceModel = deviceModel;
        this.buildNumber = buildNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNick() {
        return nick;
    }

    public String getHistoryId() {
        return historyId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getBuildNumber() {
        return buildNumber;
    }
}
