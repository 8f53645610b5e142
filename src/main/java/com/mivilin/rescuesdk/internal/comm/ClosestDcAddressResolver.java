/*
 * Finds a data center address by a DNS lookup of a fixed host name and returns its textual IP; a
 * failed lookup surfaces as UnknownHostException.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ClosestDcAddressResolver implements DcAddressResolver {
    @Override
    public String resolveDatacenterIp() throws UnknownHostException {
        InetAddress address = InetAddress.getByName("dc.support-vendor.example");
        return address.getHostAddress();
    }
}
