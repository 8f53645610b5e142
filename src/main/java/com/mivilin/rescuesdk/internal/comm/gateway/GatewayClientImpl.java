/*
 * Keeps the control connection to the gateway alive and acts on the control lines it receives.
 * connect() opens the connection, which logs in, then starts a receiver thread and a ping timer.
 * The receiver thread calls onMessageReceived for each line; for data-socket requests that handler
 * reads further lines from the same stream. PONG lines keep the ping alive, and a missing pong
 * closes the connection. Disconnecting first waits for the data socket handler to finish, then
 * sends QUIT and closes. The volatile isClosing flag stops a connected event and reconnect
 * scheduling once shutdown has begun.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.DataSockInfo;
import com.mivilin.rescuesdk.internal.comm.DataSocketHandler;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectScheduler;
import com.mivilin.rescuesdk.internal.comm.gateway.event.GatewayConnectedEvent;
import com.mivilin.rescuesdk.internal.comm.gateway.event.GatewayDisconnectingEvent;
import com.mivilin.rescuesdk.internal.comm.gateway.event.GatewayTimeoutEvent;
import com.mivilin.rescuesdk.internal.comm.gateway.messages.GatewayMessage;
import com.mivilin.rescuesdk.internal.util.io.RescueInputStream;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

public class GatewayClientImpl extends AbstractDisconnectable implements GatewayClient
{
    private final Logger logger = InternalLoggerFactory.getLogger(getClass());
    /**
     * 20000 ms, used by GatewayPing as both the first delay and the period between pong checks.
     */
    private static final long GWPING_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
    
    private static final String PING_MESSAGE = "PING\n";
    private static final String QUIT_MESSAGE = "REBOOT:0\nQUIT\n";
    
    private GatewayConnection connection;
    private GatewayPing gatewayPing;
    private RescueInputStream reader;
    protected GatewayMessageReceiverThread receiverThread;
    
    private EventDispatcher bus;
    
    private DataSocketHandler dataSocketHandler;
    /**
     * Volatile because it is set by the thread calling requestDisconnect and read on the receiver
     * thread in onReceiverEnded.
     */
    private volatile boolean isClosing;
    private ReconnectScheduler reconnectScheduler;
    
    public GatewayClientImpl(GatewayConnection connection, EventDispatcher gatewayBus, DataSocketHandler dataSocketHandler, ReconnectScheduler gatewayReconnectScheduler)
    {
        this.connection = connection;
        this.bus = gatewayBus;
        this.dataSocketHandler = dataSocketHandler;
        this.reconnectScheduler = gatewayReconnectScheduler;
    }
    
    @Override
    protected void requestDisconnect()
    {
        logger.debug("Gateway disconnecting started.");
        isClosing = true;
        bus.dispatch(new GatewayDisconnectingEvent());
        
        // The listener is added before disconnect() is called, so a disconnection reported while
        // disconnect() runs still reaches it.
        dataSocketHandler.addDisconnectedListener(new Disconnectable.Listener()
        {
            @Override
            public void onDisconnected()
            {
                // Removing itself makes the listener fire once, and syncDisconnect runs only after
                // the data sockets report disconnected.
                dataSocketHandler.removeDisconnectedListener(this);
                syncDisconnect();
            }
        });
        dataSocketHandler.disconnect();
    }
    
    @Override
    public boolean isDisconnectingStarted()
    {
        return isClosing;
    }
    
    private synchronized void syncDisconnect()
    {
        // QUIT is sent only on an open connection, and a write failure is ignored because close()
        // and the disconnected dispatch follow either way.
        if (!connection.isClosed())
        {
            try
            {
                connection.sendMessage(QUIT_MESSAGE);
            }
            catch (IOException e)
            {
                
            }
        }
        connection.close();
        
        logger.debug("Gateway disconnecting finished.");
        dispatchDisconnected();
    }
    
    @Override
    public synchronized void connect() throws GatewayConnectFailedException
    {
        // If open() throws, no receiver or ping has been started and the exception reaches the
        // caller.
        connection.open();
        reader = connection.getInputStream();
        // The receiver starts before gatewayPing is assigned, so a PONG can arrive while the field
        // is still null or holds the previous ping.
        receiverThread = new GatewayMessageReceiverThread(reader, this);
        receiverThread.start();
        gatewayPing = new GatewayPing(GWPING_TIMEOUT, this);
        gatewayPing.start();
        // If disconnecting already began, neither the connected event nor stopping the reconnect
        // scheduler happens.
        if (!isClosing)
        {
            bus.dispatch(new GatewayConnectedEvent());
            reconnectScheduler.stopReconnecting();
        }
    }
    
    private void handleRequestRawDataSock(String line) throws IOException
    {
        DataSockInfo dataSockInfo = new DataSockInfo();
        
        dataSockInfo.gatewayAddress = connection.getGatewayAddress();
        // Everything after the first 14 characters of the request line becomes dataAuth; a shorter
        // line makes substring throw StringIndexOutOfBoundsException.
        dataSockInfo.dataAuth = line.substring(14);
        // This runs on the receiver thread, so these reads consume the request's trailing lines
        // before the loop reads its next message; the first and third lines are discarded.
        reader.readLine();
        
        dataSockInfo.connectionId = reader.readLine();
        reader.readLine();
        // A non-numeric line makes parseInt throw NumberFormatException.
        int statusCode = Integer.parseInt(reader.readLine());
        
        // A positive value marks the socket as raw SSL and is the number of payload bytes to drop
        // from the stream, so the next readLine starts at the next message.
        if (statusCode > 0)
        {
            dataSockInfo.rawssl = true;
            
            skipBytes(statusCode);
        }
        
        logger.debug("Opening raw ssl socket to web service gateway connection id: {}).", dataSockInfo.connectionId);
        
        dataSocketHandler.processDataSocketRequest(dataSockInfo);
    }
    
    private void skipBytes(int count) throws IOException
    {
        int remaining = count;
        while (remaining > 0)
        {
            // Reads at most 8192 bytes per pass; for example, 10000 bytes is at least two reads,
            // 8192 and then up to 1808.
            byte[] array = new byte[Math.min(remaining, 8192)];
            int read = reader.read(array);
            // End of stream stops the loop with bytes still unskipped, and no error is raised.
            if (read < 0)
            {
                break;
            }
            remaining -= read;
        }
    }
    
    private void handleRequestDataSock(String line) throws IOException
    {
        DataSockInfo dataSockInfo = new DataSockInfo();
        
        dataSockInfo.gatewayAddress = connection.getGatewayAddress();
        // Same as the raw request, except dataAuth starts after 12 characters and only two lines
        // follow.
        dataSockInfo.dataAuth = line.substring(12);
        reader.readLine();
        
        dataSockInfo.connectionId = reader.readLine();
        
        dataSocketHandler.processDataSocketRequest(dataSockInfo);
    }
    
    @Override
    public void onPingTimeout()
    {
        // Closes the connection but leaves isClosing false; if the receiver then ends,
        // onReceiverEnded schedules a reconnect.
        connection.close();
    }
    
    @Override
    public void sendPing()
    {
        try
        {
            connection.sendMessage(PING_MESSAGE);
        }
        catch (IOException e)
        {
            
        }
    }
    
    @Override
    public void onMessageReceived(GatewayMessage message) throws IOException
    {
        switch (message.getType())
        {
        case PONG:
            {
                // A local copy is taken so the null check and the call use the same object even if
                // connect() replaces the field.
                GatewayPing gatewayPing = this.gatewayPing;
                if (gatewayPing != null)
                {
                    gatewayPing.onPongReceived();
                }
            }
            break;
        case REQRAWSSLSOCK:
            handleRequestRawDataSock(message.getLine());
            break;
        case REQDATASOCK:
            handleRequestDataSock(message.getLine());
            break;
        case TIMEOUT:
            bus.dispatch(new GatewayTimeoutEvent());
            disconnect();
            break;
        case GWFULL:
            // Replaces the connector, so the next open() picks a gateway again through the
            // selector.
            connection.resetSelectedGateway();
            break;
        default:
            logger.debug("Unhandled web service control packet: {}", message.getLine());
            break;
        }
    }
    
    @Override
    public void onReceiverEnded()
    {
        GatewayPing gatewayPing = this.gatewayPing;
        if (gatewayPing != null)
        {
            gatewayPing.cancel();
        }
        // Reconnecting is scheduled only for unexpected ends, not after requestDisconnect has set
        // isClosing.
        if (!isClosing)
        {
            reconnectScheduler.startReconnecting();
        }
    }
}
