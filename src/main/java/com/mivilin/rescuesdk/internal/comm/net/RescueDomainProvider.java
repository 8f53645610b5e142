package com.mivilin.rescuesdk.internal.comm.net;

/**
 * The service's domains. Each starts with ".", so "*" + domain is a certificate-pin pattern
 * covering every host under it.
 */
public class RescueDomainProvider implements DomainProvider {

    private static final String[] DOMAINS = {".support-vendor.example"};

    @Override
    public String[] provide() {
        return DOMAINS.clone();
    }
}
