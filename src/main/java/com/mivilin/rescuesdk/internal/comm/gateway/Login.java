package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;

/**
 * Logs in on a freshly opened gateway control connection. The client writes
 *
 * <pre>
 * RAHOST LOGIN &lt;sessionId&gt;
 * &lt;nick&gt;
 * &lt;historyId&gt;
 * &lt;deviceModel&gt;
 * &lt;buildNumber&gt;
 * </pre>
 *
 * (one value per line, a missing value as an empty line) and the gateway answers one line: "OK"
 * accepts the login, any other text refuses it. Empty lines before the answer are skipped.
 */
public class Login {

    private static final String OK = "OK";

    private final LoginRequest request;

    public Login(LoginRequest request) {
        this.request = request;
    }

    /**
     * @throws IOException when writing or reading fails, the stream ends, or the gateway refuses
     */
    public void login(GatewayConnection connection) throws IOException {
        connection.sendMessage("RAHOST LOGIN " + valueOf(request.getSessionId()) + "\n"
                + valueOf(request.getNick()) + "\n"
                + valueOf(request.getHistoryId()) + "\n"
                + valueOf(request.getDeviceModel()) + "\n"
                + valueOf(request.getBuildNumber()) + "\n");

        RescueInputStream reader = connection.getInputStream();
        String reply;
        do {
            reply = reader.readLine();
        } while (reply == null);

        if (!OK.equals(reply)) {
            throw new IOException("Gateway login refused: " + reply);
        }
    }

    private static String valueOf(String value) {
        return value == null ? "" : value.replace('\n', ' ');
    }
}
