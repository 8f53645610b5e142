/*
 * Immutable pair of channel name and company id. ChannelNameAndCompanyIdSessionRequest copies both
 * values into its request fields, and toString prints both for logging.
 */
package com.mivilin.rescuesdk.internal.session.config;

public final class ChannelNameAndCompanyId {
    private final String channelName;
    private final String companyId;

    public ChannelNameAndCompanyId(String channelName, String companyId) {
        this.channelName = channelName;
        this.companyId = companyId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getCompanyId() {
        return companyId;
    }

    @Override
    public String toString() {
        return String.format("channelName = %s, companyId = %s", channelName, companyId);
    }
}
