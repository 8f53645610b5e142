/*
 * Supplies a data center IP as text; a DNS failure is reported as UnknownHostException.
 */
package com.mivilin.rescuesdk.internal.comm;

import java.net.UnknownHostException;

/**
 * Resolves data center address.
 */
public interface DcAddressResolver {
    String resolveDatacenterIp() throws UnknownHostException;
}
