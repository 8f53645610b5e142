/*
 * Session request that identifies the session by channel id, written by Gson under the key
 * ChannelId next to the base SessionRequest fields. The private constructor means instances come
 * only from the nested Factory, which captures the channel id and an optional customer name.
 * accept routes a visitor to its overload for this type, and equality adds the channel id to the
 * base comparison.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;
import com.mivilin.rescuesdk.internal.session.config.ChannelId;

public final class ChannelIdSessionRequest extends SessionRequest {
    @SerializedName("ChannelId")
    private final String channelId;

    private ChannelIdSessionRequest(ChannelId channelId, byte deviceType, ComponentInfo componentInfo) {
        super(deviceType, componentInfo);
        // Keeps the plain string rather than the ChannelId wrapper, so Gson writes a string value.
        this.channelId = channelId.getChannelId();
    }

    @Override
    public void accept(Visitor visitor) { visitor.visit(this); }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ChannelIdSessionRequest)) return false;
        // Fields compared by SessionRequest.equals must also match, not just the channel id.
        if(!super.equals(o)) return false;
        ChannelIdSessionRequest that = (ChannelIdSessionRequest)o;
        return Objects.equal(channelId, that.channelId);
    }

    @Override
    public int hashCode() { return Objects.hashCode(super.hashCode(), channelId); }

    public static class Factory implements SessionRequestFactory {

        private final ChannelId channelId;
        private String customerName = null;

        public Factory(ChannelId channelId) {
            this.channelId = channelId;
        }

        public void setCustomerName(String customerName) { this.customerName = customerName; }

        @Override
        public ChannelIdSessionRequest create(byte deviceType, ComponentInfo componentInfo) {
            ChannelIdSessionRequest channelIdSessionRequest = new ChannelIdSessionRequest(channelId, deviceType, componentInfo);
            // The customer name is applied only when one was set, so other requests keep the base
            // class default.
            if (this.customerName != null) {
                channelIdSessionRequest.setCustomerName(this.customerName);
            }
            return channelIdSessionRequest;
        }
    }
}
