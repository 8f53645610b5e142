package com.mivilin.rescuesdk.internal.comm.net;

import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a TLS peer only for hosts under one of the provider's domains, and only when the
 * platform's verifier also finds the host name in the peer certificate.
 */
public class RescueDomainVerifier implements HostnameVerifier {

    private final DomainProvider domainProvider;

    public RescueDomainVerifier(DomainProvider domainProvider) {
        this.domainProvider = domainProvider;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return isInDomains(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }

    private boolean isInDomains(String hostname) {
        if (hostname == null) {
            return false;
        }
        final String host = hostname.toLowerCase(Locale.US);
        for (String domain : domainProvider.provide()) {
            if (host.endsWith(domain.toLowerCase(Locale.US))) {
                return true;
            }
        }
        return false;
    }
}
