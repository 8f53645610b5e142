package com.mivilin.rescuesdk.internal.streaming.comm;

import com.mivilin.rescuesdk.internal.comm.VChannelItemImpl;

/**
 * An alternative implementation for the progressive channel which ignores
 * every packet it receives.
 */
public class ProgressiveChannelItem extends VChannelItemImpl {

    /**
     * Channel id handed to the base channel item.
     */
    private static final int CHAN_PROGRESSIVE = 1347571527;

    public ProgressiveChannelItem() {
        super(true, CHAN_PROGRESSIVE);
    }

    @Override
    public void onReceive(final byte[] bytes) {
        // ignore this packet
    }
}
