/*
 * Reports the OS build number as "WMVERSION:<build>:0\n", with the device type fixed at 0. The
 * build number is read once from the injected OsInfo at construction.
 */
package com.mivilin.rescuesdk.internal.chat.messages;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.app.OsInfo;

import java.util.Locale;

public class OsVersionMessage implements ProtocolMessage {

    private static final String DEVICE_TYPE = "0";

    private final String osVersion;

    @Inject
    public OsVersionMessage(final OsInfo osInfo) {
        this.osVersion = osInfo.getBuildNumber();
    }

    @Override
    public String asProtocolMessage() {

        return String.format(Locale.US, "WMVERSION:%s:%s\n", osVersion, DEVICE_TYPE);
    }

}
