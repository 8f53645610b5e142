/*
 * Drives the websocket side of a support session. connect registers this object with the connector
 * and opens the socket; onConnected then wires the channel to the media module, to a payload
 * visitor that calls back into this class, and to the heartbeat, and sends a connecting or
 * reconnecting payload. reconnectListener marks whether an open belongs to a reconnect started
 * through the Reconnector. A lost connection tears down without disconnecting and starts the
 * reconnect scheduler. The close paths set DisconnectingState and disconnect the connector, whose
 * callback unregisters this object and dispatches DisconnectedEvent.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Technician;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.NetworkErrorEvent;
import com.mivilin.rescuesdk.api.session.event.ReconnectingFailedEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByUserEvent;
import com.mivilin.rescuesdk.api.session.event.WaitingForTechnicianEvent;
import com.mivilin.rescuesdk.internal.comm.Disconnectable;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectListener;
import com.mivilin.rescuesdk.internal.comm.common.ReconnectScheduler;
import com.mivilin.rescuesdk.internal.comm.common.Reconnectable;
import com.mivilin.rescuesdk.internal.comm.common.Reconnector;
import com.mivilin.rescuesdk.internal.session.DisconnectedState;
import com.mivilin.rescuesdk.internal.session.DisconnectingState;
import com.mivilin.rescuesdk.internal.session.InternalSession;
import com.mivilin.rescuesdk.internal.util.NoOp;

import java.util.concurrent.Executor;

import rescueProtocol.ClientConnecting;
import rescueProtocol.ClientDisconnecting;
import rescueProtocol.ClientReconnecting;
import rescueProtocol.Payload;
import rescueProtocol.PickedUp;

public class SessionMediatorImpl implements SessionMediator, WebsocketConnector.Listener, Disconnectable.Listener, Reconnectable {

    /**
     * Replaced in start. Executor tasks read it, so before any connection they act on the
     * NoOp.forClass instance.
     */
    private Comm2 comm = NoOp.forClass(Comm2.class);
    private final InternalSession session;
    private final EventDispatcher bus;
    private final WebsocketConnector connector;
    private Heartbeat heartbeat;
    private final WebsocketMediaModule mediaModule;
    private final Executor executor;
    private final ReconnectScheduler reconnectScheduler;
    private String websocketUrl;
    /**
     * Non-null from reconnect until the next onConnected or reconnect expiry; the connection
     * callbacks branch on it.
     */
    private ReconnectListener reconnectListener;

    @Inject
    public SessionMediatorImpl(final InternalSession session,
                               final EventDispatcher bus,
                               final WebsocketConnector connector,
                               final Heartbeat heartbeat,
                               final WebsocketMediaModule mediaModule,
                               final Reconnector reconnector,
                               final ReconnectScheduler.Factory reconnectSchedulerFactory,
                               final Executor executor) {
        this.session = session;
        this.bus = bus;
        this.connector = connector;
        this.heartbeat = heartbeat;
        this.mediaModule = mediaModule;
        this.executor = executor;
        // Lets the reconnect scheduler built on this Reconnector call reconnect on this object.
        reconnector.addReconnectable(this);
        this.reconnectScheduler =
                reconnectSchedulerFactory.create(reconnector);
    }


    @Override
    public void connect(final String webSocketUrl) {
        websocketUrl = webSocketUrl;
        // Both listeners are added before the socket opens so no callback is missed;
        // onDisconnected removes them.
        connector.addListener(this);
        connector.addDisconnectedListener(this);
        connector.connect(webSocketUrl);
    }

    @Override
    public void reconnect(ReconnectListener listener) {
        reconnectListener = listener;
        // Listeners are not added again here, because a lost connection stops without
        // disconnecting, so the ones added by connect remain.
        connector.connect(websocketUrl);
    }

    @Override
    public void onConnected(final Comm2 comm2) {
        // The scheduler is stopped and the listener cleared before start, so a later failed open
        // takes the first-connect path. The server gets ClientReconnecting with the same session
        // id.
        if (reconnectListener != null) {
            reconnectListener.onReconnected();
            reconnectScheduler.stopReconnecting();
            reconnectListener = null;
            start(comm2, clientReconnectingPayload(session.getDescriptor().getSessionId()));
        } else {
            start(comm2, clientConnectingPayload(session.getDescriptor().getSessionId()));
        }
    }

    @Override
    public void onConnectionFailed(final Throwable ex) {
        // A failed first open ends the session; during a reconnect only the listener is told.
        if (reconnectListener == null) {
            bus.dispatch(new NetworkErrorEvent(session, new Exception(ex)));
            session.setState(new DisconnectedState());
        } else {
            reconnectListener.onReconnectFailed(new Exception(ex));
        }
    }

    @Override
    public void onConnectionLost(final Throwable ex) {
        // Sends no ClientDisconnecting and does not disconnect, since the socket is already gone
        // and its listeners must stay registered for reconnect.
        stop(false, false);
        reconnectScheduler.startReconnecting();
    }

    @Override
    public void onClientConnectAccepted() {
        bus.dispatch(new WaitingForTechnicianEvent(session));
    }

    @Override
    public void onClientConnectRejected() {
        // A rejection closes without sending ClientDisconnecting.
        close(false);
    }

    @Override
    public void onClientReconnectAccepted() {
        bus.dispatch(new WaitingForTechnicianEvent(session));
    }

    @Override
    public void onClientReconnectRejected() {
        close(false);
    }

    @Override
    public void putOnTechnicalHold() {
        // Teardown runs later on the executor while the event is dispatched at once, so
        // subscribers can see it before media stops; takeOffTechnicalHold works the same way.
        executor.execute(() -> {
            comm.handlers().removeAll(mediaModule.handlers());
            mediaModule.stop();
        });
        bus.dispatch(new WaitingForTechnicianEvent(session));
    }

    @Override
    public void takeOffTechnicalHold() {
        executor.execute(() -> {
            comm.handlers().addAll(mediaModule.handlers());
            mediaModule.start(comm);
        });
        bus.dispatch(new ConnectedEvent(new Technician("Technician"), session));
    }

    @Subscribe
    public void onReconnectExpired(final ReconnectingFailedEvent event) {
        session.setState(new DisconnectedState());
        reconnectListener = null;
    }

    @Override
    public void onPickup(final PickedUp pickedUp) {
        bus.dispatch(new ConnectedEvent(new Technician("Technician"), session));
    }

    @Override
    public void onTechnicianClosed() {
        // Sends no ClientDisconnecting, unlike onUserDisconnect.
        bus.dispatch(new SessionClosedByTechEvent(session));
        close(false);
    }

    @Override
    public void onUserDisconnect() {
        bus.dispatch(new SessionClosedByUserEvent(session));
        close(true);
    }

    @Override
    public void onDisconnected() {
        // Unregistering lets a later connect add this object again from a clean state.
        connector.removeListener(this);
        connector.removeDisconnectedListener(this);
        bus.dispatch(new DisconnectedEvent(session));
    }

    /**
     * comm is set first so executor tasks see the live channel. Handlers go in before the
     * connecting payload is sent so replies are routed. Each sent message reschedules the
     * heartbeat, which starts only after that payload.
     */
    private void start(final Comm2 comm2, final Payload descriptorClientConnectingPayload) {
        comm = comm2;
        session.getTrafficCounter().add(connector.getTrafficCounter());
        mediaModule.start(comm);
        comm.handlers().addAll(mediaModule.handlers());
        comm.handlers().add(new MediatorPayloadVisitor(this));
        comm.messageSendingListeners().add(heartbeat::rescheduleNextBeat);

        comm.sendMessage(descriptorClientConnectingPayload);

        heartbeat.start(new HeartbeatSenderImpl(comm2));
    }

    private void close(final boolean sendClientDisconnectingMessage) {
        // The state changes before teardown, which is queued and can finish after close returns.
        session.setState(new DisconnectingState());
        stop(sendClientDisconnectingMessage, true);
    }

    private void stop(final boolean sendClientDisconnectingMessage, final boolean disconnect) {
        executor.execute(() -> {
            // Listening stops first so no payload is handled mid-teardown. ClientDisconnecting, if
            // requested, is sent before media, heartbeat and connector stop.
            comm.stopListening();
            if (sendClientDisconnectingMessage) {
                comm.sendMessage(clientDisconnectingPayload());
            }
            mediaModule.stop();
            stopHeartbeat();
            if (disconnect) {
                connector.disconnect();
            }
        });
    }

    /**
     * Serializes heartbeat.stop on this object's monitor.
     */
    private synchronized void stopHeartbeat() {
        heartbeat.stop();
    }

    private static Payload clientDisconnectingPayload() {
        final ClientDisconnecting.Builder builder = new ClientDisconnecting.Builder();
        return Payload.asPayload(builder);
    }

    private static Payload clientConnectingPayload(final String sessionId) {
        final ClientConnecting.Builder builder = new ClientConnecting.Builder().sessionId(sessionId);
        return Payload.asPayload(builder);
    }

    private static Payload clientReconnectingPayload(final String sessionId) {
        final ClientReconnecting.Builder builder = new ClientReconnecting.Builder().sessionId(sessionId);
        return Payload.asPayload(builder);
    }
}
