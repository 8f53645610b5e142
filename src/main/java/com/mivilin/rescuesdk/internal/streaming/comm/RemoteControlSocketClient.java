/*
 * Serves one accepted connection for remote control. start() hands a task to the executor that
 * reads three text lines, discards the first two, and uses the third as a key into the configs
 * map. The matching configuration and the current pause state go to the factory, and the resulting
 * InternalRemoteControlClient is started and takes over the connection. When the type is unknown
 * or creation fails, a FailureMessage is written back instead. Creation and disconnection share
 * the object's lock and the closed flag, so no client is created once a disconnect has been
 * requested.
 */
package com.mivilin.rescuesdk.internal.streaming.comm;

import com.google.inject.Provider;
import com.mivilin.rescuesdk.internal.comm.AbstractDisconnectable;
import com.mivilin.rescuesdk.internal.comm.Connection;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.RescueClient;
import com.mivilin.rescuesdk.internal.streaming.InternalRemoteControlClient;
import com.mivilin.rescuesdk.internal.streaming.PauseStateHolder;
import com.mivilin.rescuesdk.internal.streaming.RemoteControlClientFactory;
import com.mivilin.rescuesdk.internal.streaming.RemoteViewConfiguration;
import com.mivilin.rescuesdk.internal.streaming.comm.messages.FailureMessage;
import com.mivilin.rescuesdk.internal.streaming.exceptions.RcCreationFailure;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;

import org.slf4j.Logger;

/**
 * Implements a Remote Control socket client, which delegates all RC handling to
 * {@link InternalRemoteControlClient}.
 */
public class RemoteControlSocketClient extends AbstractDisconnectable implements RescueClient {

    private final Logger logger = InternalLoggerFactory.getLogger(getClass());

    private final Executor executor;
    private final PauseStateHolder pauseStateHolder;
    private final RemoteControlClientFactory rcClientFactory;
    private final Connection connection;
    private final Map<String, Provider<RemoteViewConfiguration>> configs;
    /**
     * Null until a client has been created, and stays null if creation failed; requestDisconnect
     * then closes the connection itself.
     */
    private InternalRemoteControlClient remoteControlClient;
    /**
     * Set by the first requestDisconnect; later calls do nothing.
     */
    private boolean closed;

    /**
     * Constructor.
     *
     * @param executor the executor
     * @param pauseStateHolder the pause state holder
     * @param rcClientFactory the RC client factory
     * @param connection the connection instance
     * @param configs the configs map
     */
    public RemoteControlSocketClient(
            Executor executor,
            PauseStateHolder pauseStateHolder,
            RemoteControlClientFactory rcClientFactory,
            Connection connection,
            Map<String, Provider<RemoteViewConfiguration>> configs) {
        this.executor = executor;
        this.pauseStateHolder = pauseStateHolder;
        this.rcClientFactory = rcClientFactory;
        this.connection = connection;
        this.configs = configs;
    }

    /**
     * Starts reading from input stream and creates an {@link InternalRemoteControlClient} by
     * request type.
     */
    @Override
    public void start() {
        // The handshake reading runs on the executor, so start() returns without waiting for the
        // client's lines.
        executor.execute(new StarterTask());
    }

    @Override
    protected synchronized void requestDisconnect() {
        if (!closed) {
            closed = true;
            if (remoteControlClient != null) {
                // With a client present, its own disconnection is awaited and only then reported
                // for this object; the listener unregisters itself before dispatching.
                remoteControlClient.addDisconnectedListener(new Disconnectable.Listener() {
                            @Override
                            public void onDisconnected() {
                                remoteControlClient.removeDisconnectedListener(this);
                                dispatchDisconnected();
                            }
                        });
                remoteControlClient.disconnect();
            } else {
                // Without a client there is nothing to wait for: the connection is closed and the
                // disconnect dispatched on the executor, after this method has returned and
                // released the lock.
                executor.execute(() -> {
                        connection.close();
                        dispatchDisconnected();
                    });
            }
        }
    }

    /**
     * Checking closed under the lock stops a client from being created after requestDisconnect has
     * already taken the no-client path.
     */
    private synchronized void createAndStartRemoteControlClient(String requestType) {
        if (!closed) {
            MessageSender msgSender = new MessageSenderImpl(connection);
            try {
                remoteControlClient = createRemoteControlClient(requestType, connection);
                remoteControlClient.start();
            } catch (RcCreationFailure e) {
                try {
                    msgSender.send(FailureMessage.createInternalErrorMessage());
                } catch (IOException ignore) { }

                logger.error("RC initialization failed.");
            } catch (UnsupportedRcRequestTypeException e) {
                try {
                    msgSender.send(FailureMessage.createInvalidRcTypeMessage());
                } catch (IOException ignore) { }
            }
        }
    }

    private InternalRemoteControlClient createRemoteControlClient(String requestType,
                                                                  Connection connection)
            throws RcCreationFailure, UnsupportedRcRequestTypeException {
        // An unknown type throws before any configuration is resolved.
        if (!configs.containsKey(requestType)) {
            logger.error("Unsupported Remote Control request type received: [{}]", requestType);
            throw new UnsupportedRcRequestTypeException("Invalid remote control type received.");
        }

        // The provider is asked for a configuration only now, once per accepted request type.
        RemoteViewConfiguration configuration = configs.get(requestType).get();
        return rcClientFactory.create(connection, configuration, pauseStateHolder.isPaused());
    }

    private String readProtocolVersion() throws IOException {
        return connection.getInputStream().readLine();
    }


    private String readTunnelId() throws IOException {
        return connection.getInputStream().readLine();
    }

    private String readRemoteControlRequestType() throws IOException {
        return connection.getInputStream().readLine();
    }

    /**
     * Thrown when an invalid Remote Control request type received from client.
     */
    private class UnsupportedRcRequestTypeException extends Exception {
        public UnsupportedRcRequestTypeException(String message) {
            super(message);
        }
    }

    /**
     * Task, which starts RC interaction with client.
     */
    private class StarterTask implements Runnable {
        @Override
        public void run() {
            try {
                // The first two lines are read only to move past them; their values are dropped.
                readTunnelId();
                readProtocolVersion();
                String requestType = readRemoteControlRequestType();

                createAndStartRemoteControlClient(requestType);
            } catch (IOException ignore) {
                logger.error("RC negotiation failed.");
                requestDisconnect();
            }
        }
    }

}
