package com.mivilin.rescuesdk.internal.session.config;

import java.io.Serializable;

/**
 * Immutable value. The id is not checked by the constructor.
 */
public final class ChannelId implements Serializable {
    private final String channelId;

    public ChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    @Override
    public String toString() {
        return String.format("channelId = %s", channelId);
    }
}
