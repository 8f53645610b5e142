/*
 * Socket handler for the "REMCTRL" type that turns each accepted connection into a
 * RemoteControlSocketClient. All the clients it creates share the same executor, RC client
 * factory, pause state holder and configuration map. The constructor registers the pause state
 * holder with the event dispatcher, so the pause state each client passes to the factory comes
 * from that single holder.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.RescueClient;
import com.mivilin.rescuesdk.internal.comm.socket.SocketHandler;
import com.mivilin.rescuesdk.internal.streaming.PauseStateHolder;
import com.mivilin.rescuesdk.internal.streaming.RemoteControlClientFactory;
import com.mivilin.rescuesdk.internal.streaming.RemoteViewConfiguration;

import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * A {@link SocketHandler}, which serves an RC client.
 */
public class RemoteControlSocketHandler extends SocketHandler {

    private static final String TYPE = "REMCTRL";

    private final RemoteControlClientFactory rcClientFactory;
    private final PauseStateHolder pauseStateHolder;
    private final Map<String, Provider<RemoteViewConfiguration>> configs;
    private ExecutorService executor;

    /**
     * Constructor.
     *
     * @param executor executor
     * @param dispatcher event dispatcher for pause listener registration
     * @param rcClientFactory RC client factory
     * @param pauseStateHolder pause state holder
     * @param configs configs map
     */
    @Inject
    public RemoteControlSocketHandler(
            ExecutorService executor,
            EventDispatcher dispatcher,
            RemoteControlClientFactory rcClientFactory,
            PauseStateHolder pauseStateHolder,
            Map<String, Provider<RemoteViewConfiguration>> configs) {
        super(TYPE);
        this.executor = executor;
        this.rcClientFactory = rcClientFactory;
        this.pauseStateHolder = pauseStateHolder;
        this.configs = configs;

        // Registered once per handler, not once per client, so every client reads the same holder.
        dispatcher.add(pauseStateHolder);
    }

    @Override
    protected RescueClient createRescueClient(Connection connection) {
        // A new client is built for each connection; its handshake begins only when start() is
        // called on it.
        return new RemoteControlSocketClient(
                executor,
                pauseStateHolder,
                rcClientFactory,
                connection,
                configs);
    }

}
