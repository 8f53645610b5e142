/*
 * Public factory for session configurations; each of the three ways to pick a session (PIN code,
 * channel id, or channel name plus company id) delegates to SessionConfigInternal.
 */
package com.mivilin.rescuesdk.api.session.config;

import com.mivilin.rescuesdk.internal.session.SessionConfigInternal;

public abstract class SessionConfig {

    public static SessionConfig createWithPinCode(String pinCode) {
        return SessionConfigInternal.createWithPinCode(pinCode);
    }

    public static SessionConfig createWithChannelId(String channelId) {
        return SessionConfigInternal.createWithChannelId(channelId);
    }

    public static SessionConfig createWithChannelNameAndCompanyId(String channelName, String companyId) {
        return SessionConfigInternal.createWithChannelNameAndCompanyId(channelName, companyId);
    }

    /**
     * Written to a static field of SessionConfigInternal, not to any one config instance.
     */
    public static void setCustomerName(String customerName) {
        SessionConfigInternal.customerName = customerName;
    }
}
