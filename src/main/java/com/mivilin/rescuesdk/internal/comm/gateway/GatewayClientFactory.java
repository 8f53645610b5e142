/*
 * Builds a fresh GatewayClient each time newInstance is called, wiring together the pieces a
 * gateway session needs. The gateway list comes from the session descriptor and goes into a
 * connector factory. A login request is built from the session id, nick, current history id,
 * device model and build number. That request is wrapped in a Login, which the connection runs
 * when it opens. Every client shares the injected event bus, data socket handler and reconnect
 * scheduler, but gets its own connection.
 */
package com.mivilin.rescuesdk.internal.comm.gateway;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.app.OsInfo;
import com.mivilin.rescuesdk.internal.comm.DataSocketHandler;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectScheduler;
import com.mivilin.rescuesdk.internal.comm.socket.VSocketFactory;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.util.Factory;

public class GatewayClientFactory implements Factory<GatewayClient>
{
    private SessionDescriptor descriptor;
    private VSocketFactory socketFactory;

    private HistoryId historyId;
    private DataSocketHandler dataSocketHandler;
    private GatewaySelector gatewaySelector;
    private EventDispatcher gatewayBus;
    private OsInfo osInfo;
    private ReconnectScheduler gatewayReconnectScheduler;

    public GatewayClientFactory(VSocketFactory socketFactory, HistoryId historyId,
            SessionDescriptor descriptor, DataSocketHandler dataSocketHandler,
            OsInfo osInfo, EventDispatcher gatewayBus, GatewaySelector gatewaySelector, ReconnectScheduler gatewayReconnectScheduler)
    {
        this.socketFactory = socketFactory;
        this.historyId = historyId;
        this.descriptor = descriptor;
        this.dataSocketHandler = dataSocketHandler;
        this.gatewayBus = gatewayBus;
        this.osInfo = osInfo;
        this.gatewaySelector = gatewaySelector;
        this.gatewayReconnectScheduler = gatewayReconnectScheduler;
    }
    
    @Override
    public GatewayClient newInstance()
    {
        GatewayConnectorImpl.Factory connectorFactory =
                new GatewayConnectorImpl.Factory(socketFactory, descriptor.getGatewayList(), gatewaySelector);
        
        // computeId is called on every newInstance, so each client logs in with whatever history
        // id is current at that moment.
        LoginRequest loginRequest = new LoginRequest(descriptor.getSessionId(),
                descriptor.getNick(), historyId.computeId(), osInfo.getDeviceModel(), osInfo.getBuildNumber());

        Login login = new Login(loginRequest);
        GatewayConnectionImpl threadConnection = new GatewayConnectionImpl(connectorFactory, login);
        
        return new GatewayClientImpl(threadConnection, gatewayBus, dataSocketHandler, gatewayReconnectScheduler);
    }
}
