/*
 * Sends a fixed login-as-admin reply, "LOGINASADMINREPLY:7:0\n", built from the not-running error
 * code 7 and a false forced flag.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import java.util.Locale;

public class LoginAsAdminReply implements ProtocolMessage {
    private static final int ERROR_LAA_NOTRUNNING = 7;
    private static final boolean FORCED = false;

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "LOGINASADMINREPLY:%d:%d\n", ERROR_LAA_NOTRUNNING, FORCED ? 1 : 0);
    }
}
