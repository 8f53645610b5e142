/*
 * Owns one control socket and its reader and writer for GatewayClientImpl. open() asks the current
 * connector for a socket, wraps its streams and runs the login over them. Only after all of that
 * succeeds is the connection marked open. resetSelectedGateway swaps in a fresh connector, so the
 * next open() picks a gateway again. The volatile isClosed flag starts true and is read from other
 * threads.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.internal.comm.VSocket;
import com.mivilin.rescuesdk.internal.util.Factory;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class GatewayConnectionImpl implements GatewayConnection
{
    private VSocket socket;
    private RescueInputStream inputStream;
    private volatile boolean isClosed = true;
    private Factory<GatewayConnector> gatewayConnectorFactory;
    private Login login;
    private OutputStreamWriter writer;
    private GatewayConnector gatewayConnector;

    public GatewayConnectionImpl(Factory<GatewayConnector> gatewayConnectorFactory, Login login)
    {
        this.gatewayConnectorFactory = gatewayConnectorFactory;
        // A connector is created right away so open() and getGatewayAddress work without any reset
        // first.
        gatewayConnector = gatewayConnectorFactory.newInstance();
        this.login = login;
    }
    
    @Override
    public void open() throws GatewayConnectFailedException
    {
        // A GatewayConnectFailedException from createSocket propagates directly, because no socket
        // exists yet to clean up.
        socket = gatewayConnector.createSocket();
        try
        {
            inputStream = new RescueInputStream(socket.getInputStream());
            writer = new OutputStreamWriter(socket.getOutputStream());
            login.login(this);
            // Set last, so a failed stream setup or login leaves the connection marked closed.
            isClosed = false;
        }
        catch (IOException e)
        {
            try
            {
                socket.close();
            }
            catch (IOException closeError)
            {
                
            }
            // Any IOException during setup or login becomes GatewayConnectFailedException after
            // the socket is closed.
            throw new GatewayConnectFailedException();
        }
    }
    
    @Override
    public RescueInputStream getInputStream()
    {
        return inputStream;
    }

    @Override
    public OutputStreamWriter getWriter()
    {
        return writer;
    }

    @Override
    public void close()
    {
        // Resources are released only when the connection is open, so repeated calls do nothing;
        // each close is in its own try so one failure does not skip the rest.
        if (!isClosed)
        {
            try
            {
                writer.close();
            }
            catch (IOException e)
            {
                
            }
            
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
                
            }
            
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                
            }
        }
        isClosed = true;
    }
    
    @Override
    public void sendMessage(String message) throws IOException
    {
        // flush pushes each control line out at once rather than leaving it in the writer's
        // buffer.
        writer.write(message);
        writer.flush();
    }

    @Override
    public String getGatewayAddress()
    {
        return gatewayConnector.getAddress();
    }
    
    @Override
    public void resetSelectedGateway()
    {
        // The open socket is left alone, but getGatewayAddress returns null until the next open(),
        // because a new connector has no address yet.
        gatewayConnector = gatewayConnectorFactory.newInstance();
    }

    @Override
    public boolean isClosed()
    {
        return isClosed;
    }
}
