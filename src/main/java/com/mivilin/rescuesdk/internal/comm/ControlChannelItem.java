/*
 * Channel item for the fixed control channel, id 1, whose incoming data is discarded; it also
 * defines the qualifier used to bind it.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

public class ControlChannelItem extends VChannelItemImpl {
    private static final int CONTROL_CHANNEL_ID = 1;

    public ControlChannelItem() {
        super(false, CONTROL_CHANNEL_ID);
    }

    @Override
    public void onReceive(byte[] data) {
        // Incoming control channel data is ignored.
    }

    /**
     * Runtime-retained qualifier marking the control channel binding for Guice.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Qualifier
    public @interface ControlChannel {}
}
