/*
 * Adds the resolved data center IP to outgoing request content under the name DC, leaving the
 * content unchanged when resolution fails.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.internal.session.init.RequestContent;
import com.mivilin.rescuesdk.internal.session.init.RequestContentEnricher;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;

import java.net.UnknownHostException;

import org.slf4j.Logger;

public class DatacenterAddressSenderRequestContentEnricher implements RequestContentEnricher {
    private final Logger logger = ExternalLoggerFactory.getLogger(getClass());
    private final DcAddressResolver resolver;

    @Inject
    public DatacenterAddressSenderRequestContentEnricher(DcAddressResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public RequestContent enrich(RequestContent content) {
        String dcIp = resolveClosestDataCenterIp();
        if (dcIp != null) {
            content.name("DC").value(dcIp);
        }
        return content;
    }

    /**
     * Turns a lookup failure into null after a warning; other runtime exceptions from the resolver
     * are not caught.
     */
    private String resolveClosestDataCenterIp() {
        try {
            return resolver.resolveDatacenterIp();
        } catch (UnknownHostException e) {
            // not fatal: the request is simply sent without a DC entry
            logger.warn("Unable to resolve optimal georouting path for session.");
        }
        return null;
    }
}
