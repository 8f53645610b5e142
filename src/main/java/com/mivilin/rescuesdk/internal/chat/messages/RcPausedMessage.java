/*
 * Carries a paused flag and serializes it as "RCRVPAUSED:1\n" or "RCRVPAUSED:0\n"; Locale.US keeps
 * the digit ASCII whatever the device locale.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import java.util.Locale;

public class RcPausedMessage implements ProtocolMessage {
    boolean paused;

    public RcPausedMessage(boolean paused) {
        this.paused = paused;
    }

    @Override
    public String asProtocolMessage() {
        return String.format(Locale.US, "RCRVPAUSED:%d\n", paused ? 1 : 0);
    }

    public boolean isPaused() {
        return this.paused;
    }
}
