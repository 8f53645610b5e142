package com.mivilin.rescuesdk.internal.session;

import com.google.common.base.Objects;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.internal.session.config.ChannelId;
import com.mivilin.rescuesdk.internal.session.config.ChannelNameAndCompanyId;
import com.mivilin.rescuesdk.internal.session.config.PinCode;
import com.mivilin.rescuesdk.internal.session.init.ChannelIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.ChannelNameAndCompanyIdSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.PrivateCodeSessionRequest;
import com.mivilin.rescuesdk.internal.session.init.SessionRequestFactory;

import java.io.Serializable;

/**
 * What a session connects with: a PIN code, a channel id, or a channel name with a company id.
 * It is kept in the SessionDescriptor, so it holds only serializable values.
 */
public final class SessionConfigInternal extends SessionConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * System property holding the base URL of the session web service, e.g.
     * "http://127.0.0.1:8080/". Without it the service's own site is used.
     */
    public static final String SITE_PROPERTY = "com.mivilin.rescuesdk.site";
    /**
     * System property naming a gateway as "host:port", e.g. "127.0.0.1:9443": when set, every
     * gateway socket (control and data) goes there over plain TCP instead of TLS to port 443 of
     * the gateways the service names.
     */
    public static final String GATEWAY_PROPERTY = "com.mivilin.rescuesdk.gateway";
    private static final String DEFAULT_SITE = "https://secure.support-vendor.example/";

    /**
     * Name sent with every request made after it is set; null keeps the request's default.
     */
    public static String customerName;

    private enum Kind {
        PIN_CODE,
        CHANNEL_ID,
        CHANNEL_NAME_AND_COMPANY_ID
    }

    private final Kind kind;
    private final String code;
    private final String companyId;

    private SessionConfigInternal(Kind kind, String code, String companyId) {
        this.kind = kind;
        this.code = code;
        this.companyId = companyId;
    }

    public static SessionConfigInternal createWithPinCode(String pinCode) {
        return new SessionConfigInternal(Kind.PIN_CODE, pinCode, null);
    }

    public static SessionConfigInternal createWithChannelId(String channelId) {
        return new SessionConfigInternal(Kind.CHANNEL_ID, channelId, null);
    }

    public static SessionConfigInternal createWithChannelNameAndCompanyId(String channelName, String companyId) {
        return new SessionConfigInternal(Kind.CHANNEL_NAME_AND_COMPANY_ID, channelName, companyId);
    }

    /**
     * Base URL of the session web service, always ending with "/".
     */
    public String getSite() {
        final String site = System.getProperty(SITE_PROPERTY, DEFAULT_SITE);
        return site.endsWith("/") ? site : site + "/";
    }

    /**
     * The factory for this config's kind of init request, carrying the current customer name.
     */
    public SessionRequestFactory getSessionRequestFactory() {
        switch (kind) {
            case CHANNEL_ID: {
                ChannelIdSessionRequest.Factory factory = new ChannelIdSessionRequest.Factory(new ChannelId(code));
                factory.setCustomerName(customerName);
                return factory;
            }
            case CHANNEL_NAME_AND_COMPANY_ID: {
                ChannelNameAndCompanyIdSessionRequest.Factory factory = new ChannelNameAndCompanyIdSessionRequest.Factory(
                        new ChannelNameAndCompanyId(code, companyId));
                factory.setCustomerName(customerName);
                return factory;
            }
            default: {
                PrivateCodeSessionRequest.Factory factory = new PrivateCodeSessionRequest.Factory(new PinCode(code));
                factory.setCustomerName(customerName);
                return factory;
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionConfigInternal)) {
            return false;
        }
        SessionConfigInternal that = (SessionConfigInternal) other;
        return kind == that.kind && Objects.equal(code, that.code) && Objects.equal(companyId, that.companyId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(kind, code, companyId);
    }

    /**
     * Names the kind only, so a PIN code does not end up in logs.
     */
    @Override
    public String toString() {
        return "SessionConfig{" + kind + '}';
    }
}
