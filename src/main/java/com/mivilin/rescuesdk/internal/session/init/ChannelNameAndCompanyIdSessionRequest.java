/*
 * Session request that identifies the session by company id and channel name, written by Gson
 * under the keys CompanyId and ChannelName next to the base SessionRequest fields. The private
 * constructor copies both strings out of a ChannelNameAndCompanyId, so requests come only from the
 * nested Factory, which also applies an optional customer name. accept routes a visitor to its
 * overload for this type, and equals and hashCode extend the base versions with both strings.
 */
package com.mivilin.rescuesdk.internal.session.init;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;
import com.mivilin.rescuesdk.internal.app.ComponentInfo;
import com.mivilin.rescuesdk.internal.session.config.ChannelNameAndCompanyId;

public final class ChannelNameAndCompanyIdSessionRequest extends SessionRequest {
    @SerializedName("CompanyId")
    private final String companyId;
    @SerializedName("ChannelName")
    private final String channelName;

    private ChannelNameAndCompanyIdSessionRequest(ChannelNameAndCompanyId channelNameAndCompanyId,
            byte deviceType, ComponentInfo componentInfo) {
        super(deviceType, componentInfo);
        this.companyId = channelNameAndCompanyId.getCompanyId();
        this.channelName = channelNameAndCompanyId.getChannelName();
    }

    @Override
    public void accept(Visitor visitor) { visitor.visit(this); }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof ChannelNameAndCompanyIdSessionRequest)) return false;
        // Checks SessionRequest.equals first so inherited fields take part; hashCode mixes in the
        // base hash the same way to stay consistent with it.
        if(!super.equals(o)) return false;
        ChannelNameAndCompanyIdSessionRequest that = (ChannelNameAndCompanyIdSessionRequest)o;
        return Objects.equal(companyId, that.companyId) &&
                Objects.equal(channelName, that.channelName);
    }

    @Override
    public int hashCode() { return Objects.hashCode(super.hashCode(), companyId, channelName); }

    public static class Factory implements SessionRequestFactory {

        private final ChannelNameAndCompanyId channelNameAndCompanyId;
        /**
         * Null means no customer name; setCustomerName affects only requests created after the
         * call.
         */
        private String customerName = null;

        public Factory(ChannelNameAndCompanyId channelNameAndCompanyId) {
            this.channelNameAndCompanyId = channelNameAndCompanyId;
        }

        public void setCustomerName(String customerName) { this.customerName = customerName; }

        @Override
        public ChannelNameAndCompanyIdSessionRequest create(byte deviceType, ComponentInfo componentInfo) {
            ChannelNameAndCompanyIdSessionRequest channelNameAndCompanyIdSessionRequest =
                    new ChannelNameAndCompanyIdSessionRequest(channelNameAndCompanyId, deviceType, componentInfo);
            if (this.customerName != null) {
                channelNameAndCompanyIdSessionRequest.setCustomerName(this.customerName);
            }
            return channelNameAndCompanyIdSessionRequest;
        }
    }
}
