/*
 * Opens the control socket to one gateway, chosen through the selector from the supplied list. The
 * chosen host is cached in gatewayAddress, so repeated createSocket calls reuse it. Any failure
 * clears the cached host, so the next call draws again from the list. The nested Factory hands
 * GatewayConnectionImpl a fresh connector, which starts with no host chosen. All connectors from
 * one factory share the same list and selector.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.VSocket;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactory;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;

public class GatewayConnectorImpl implements GatewayConnector
{
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    
    VSocket controlSocket;
    private String gatewayAddress;
    private VSocketFactory socketFactory;
    private final List<Gateway> gatewayList;
    private final GatewaySelector gatewaySelector;
    
    /**
     * @param socketFactory the socket factory to use
     * @param gatewayList the gateways to choose from
     * @param gatewaySelector the selector picking a gateway from the list
     */
    public GatewayConnectorImpl(VSocketFactory socketFactory, List<Gateway> gatewayList, GatewaySelector gatewaySelector)
    {
        this.socketFactory = socketFactory;
        this.gatewayList = gatewayList;
        this.gatewaySelector = gatewaySelector;
    }
    
    @Override
    public VSocket createSocket() throws GatewayConnectFailedException
    {
        connectControlSocket();
        return controlSocket;
    }
    
    private String selectGateway() throws NoAvailableGatewayException {
        // Delegates to the selector; an empty or null list makes it throw
        // NoAvailableGatewayException.
        return gatewaySelector.pick(gatewayList).getHost();
        
    }

    private void connectControlSocket() throws GatewayConnectFailedException
    {
        try
        {
            // Only the first attempt, or the first attempt after a failure, draws a gateway; later
            // calls keep reconnecting to the same host.
            if (gatewayAddress == null)
            {
                gatewayAddress = selectGateway();
            }
            // The control connection always targets port 443 on the chosen host.
            controlSocket = socketFactory.createSocket(gatewayAddress, 443);
            controlSocket.setName("CONTROL");
        }
        catch (NoAvailableGatewayException e)
        {
            gatewayAddress = null;
            logger.error("No available gateway found!");
            throw e;
        }
        catch (SSLPeerUnverifiedException e)
        {
            gatewayAddress = null;
            logger.error("Failed to connect to gateway - invalid certificate: ", e);
            throw new GatewayInvalidCertException();
        }
        catch (IOException e)
        {
            gatewayAddress = null;
            logger.error("Failed to connect to gateway: ", e);
            throw new GatewayConnectFailedException();
        }
    }
    
    @Override
    public String getAddress()
    {
        return gatewayAddress;
    }
    
    
    public static class Factory implements com.mivilin.rescuesdk.internal.util.Factory<GatewayConnector>
    {
        private final VSocketFactory socketFactory;
        private final List<Gateway> gatewayList;
        private final GatewaySelector gatewaySelector;

        public Factory(VSocketFactory socketFactory, List<Gateway> gatewayList, GatewaySelector gatewaySelector)
        {
            this.socketFactory = socketFactory;
            this.gatewayList = gatewayList;
            this.gatewaySelector = gatewaySelector;
        }

        /**
         * Each instance starts with no gateway chosen, which is how resetSelectedGateway forces a
         * new pick.
         */
        @Override
        public GatewayConnector newInstance()
        {
            return new GatewayConnectorImpl(socketFactory, gatewayList, gatewaySelector);
        }
    }

}
