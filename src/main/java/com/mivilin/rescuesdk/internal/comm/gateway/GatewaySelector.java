/*
 * Picks one gateway from a list, or throws NoAvailableGatewayException.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import java.util.List;

public interface GatewaySelector
{
    Gateway pick(List<Gateway> gateways) throws NoAvailableGatewayException;
}
