/*
 * Advertises gateway list support by appending gatewaylist to the SupportedFeatures array of each
 * request content it is given, returning the same content.
 */
package com.mivilin.rescuesdk.internal.comm;

import com.mivilin.rescuesdk.internal.session.init.RequestContent;
import com.mivilin.rescuesdk.internal.session.init.RequestContentEnricher;

public class GatewayListSupportEnricher implements RequestContentEnricher {
    @Override
    public RequestContent enrich(RequestContent content) {
        content.name("SupportedFeatures").appendArrayValue("gatewaylist");
        return content;
    }
}
