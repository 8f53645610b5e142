/*
 * Always sends "ISADMIN:1:1\n", because the constant true admin flag fills both numeric fields.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import java.util.Locale;

public class IsAdminMessage implements ProtocolMessage {
    private static final boolean RESCTRICTED = false;
    private static final boolean ADMIN = true;

    @Override
    public String asProtocolMessage() {
        int i = ADMIN ? 1 : 0;
        return String.format(Locale.US, "ISADMIN:%d:%d\n", i, i);
    }
}
