/*
 * Runs the session as a state machine: connect and disconnect calls go to the current State
 * object, and setState swaps that object and runs any background task it supplies on the injected
 * executor. The constructor registers the session on the internal bus, so its @Subscribe handlers
 * receive internal events. A descriptor event stores the session descriptor. Gateway and
 * technician events are re-dispatched on the internal bus as waiting and connected events. A
 * disconnect event moves to DisconnectedState and clears the clipboard.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.ext.Extension;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent;
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent;
import com.mivilin.rescuesdk.api.session.event.WaitingForTechnicianEvent;
import com.mivilin.rescuesdk.internal.chat.ChatFileTransfer;
import com.mivilin.rescuesdk.internal.chat.ChatSocketHandler;
import com.mivilin.rescuesdk.internal.clipboard.ClipboardHandler;
import com.mivilin.rescuesdk.internal.comm.AggregatingTrafficCounter;
import com.mivilin.rescuesdk.internal.comm.gateway.event.GatewayConnectedEvent;
import com.mivilin.rescuesdk.internal.event.TechnicianConnectedEvent;
import com.mivilin.rescuesdk.internal.ext.Extensions;
import com.mivilin.rescuesdk.internal.session.event.SessionDescriptorAcquiredEvent;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;
import com.mivilin.rescuesdk.internal.util.log.ExternalLoggerFactory;
import com.mivilin.rescuesdk.internal.util.log.InternalLoggerFactory;
import com.mivilin.rescuesdk.internal.util.log.LogFormatter;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

import org.slf4j.Logger;

public class SessionImpl implements InternalSession {

    private final Logger internalLogger = InternalLoggerFactory.getLogger(getClass());
    private final Logger externalLogger = ExternalLoggerFactory.getLogger(getClass());

    /**
     * Internal bus: this object subscribes to it in the constructor and dispatches derived events
     * on it, while apiBus is the bus handed out by getEventBus.
     */
    private EventDispatcher mainBus;
    private EventDispatcher apiBus;
    /**
     * Keyed by extension interface class and read only by getExtension.
     */
    private final Map<Class, Object> extensions;
    private final ClipboardHandler clipboardHandler;
    private ExecutorService executor;
    private SessionDescriptor descriptor;
    /**
     * Current state, to which every connect and disconnect call is delegated; the constructor sets
     * it, so it is never null once construction completes.
     */
    private State state;
    private final AggregatingTrafficCounter trafficCounter;

    @Inject
    SessionImpl(EventDispatcher mainBus, @ApiBus EventDispatcher apiBus,
            ExecutorService executor, AggregatingTrafficCounter trafficCounter,
            InitialState.Factory initialStateFactory, @Extensions Map<Class, Object> extensions,
            ClipboardHandler clipboardHandler) {
        this.mainBus = mainBus;
        this.apiBus = apiBus;
        this.extensions = extensions;
        this.clipboardHandler = clipboardHandler;
        // Subscribes before setState below, so events raised by the initial state's task find the
        // session already registered.
        this.mainBus.add(this);
        this.executor = executor;
        this.trafficCounter = trafficCounter;
        // Runs last because setState needs the executor assigned above, and the factory receives
        // this session as the owner of the new state.
        setState(initialStateFactory.create(this));
    }

    @Override
    public AggregatingTrafficCounter getTrafficCounter() { return trafficCounter; }
    
    @Override
    public RescueTrafficStats getTrafficStats() { return trafficCounter.getTrafficStats(); }

    @Override
    public EventDispatcher getEventBus() {
        return apiBus;
    }

    @Override
    public EventDispatcher getInternalEventBus() {
        return mainBus;
    }

    @Override
    public SessionDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void connect(SessionDescriptor descriptor) {
        state.connect(descriptor);
    }

    @Override
    public void connect(SessionConfig config) {
        externalLogger.debug(LogFormatter.getMethodInvokedLogMessage(
                this, String.format("Session.connect(%s)", config.toString())));
        // The cast requires every config passed in to implement SessionConfigInternal; any other
        // implementation fails here with ClassCastException.
        state.connect((SessionConfigInternal) config);
    }

    /**
     * Replaces the state without consulting the current one, then clears the clipboard.
     */
    @Subscribe
    public void onEvent(DisconnectedEvent e) {
        setState(new DisconnectedState());
        clipboardHandler.clearClipboard();
    }

    @Override
    public void disconnect() {
        externalLogger.debug(LogFormatter.getMethodInvokedLogMessage(this, "Session.disconnect()"));
        state.disconnect();
    }

    @Override
    public <T extends Extension> T getExtension(Class<T> extensionInterface) {
        // Returns null when no extension is registered under that interface; the unchecked cast
        // relies on the map pairing each interface with an instance of it.
        return (T)extensions.get(extensionInterface);
    }

    @Subscribe
    public void onEvent(GatewayConnectedEvent event) {
        // Translates the internal gateway event into the public WaitingForTechnicianEvent, sent on
        // the internal bus rather than apiBus.
        mainBus.dispatch(new WaitingForTechnicianEvent(this));
    }

    @Subscribe
    public void onEvent(TechnicianConnectedEvent event) {
        // Re-wraps the technician from the internal event into a ConnectedEvent that names this
        // session.
        mainBus.dispatch(new ConnectedEvent(event.getTechnician(), this));
    }

    @Subscribe
    public void onDescriptorAcquired(SessionDescriptorAcquiredEvent e) {
        // The descriptor stays null until this event arrives, so getDescriptor returns null before
        // then.
        descriptor = e.descriptor;
    }

    @Override
    public void setState(State state) {
        internalLogger.debug("Session state changed: {}", state.getClass().getSimpleName());
        this.state = state;
        // A null task means the state needs no background work; otherwise the task runs on the
        // executor and setState returns without waiting for it.
        Runnable runnable = state.task();
        if(runnable != null) {
            executor.execute(runnable);
        }
    }

    @Override
    public ChatFileTransfer getChatFileTransfer() {
        // Chat objects exist only inside GatewayConnectedState, so in any other state both chat
        // getters return null.
        if (state instanceof GatewayConnectedState) {
            return ((GatewayConnectedState) state).getChatFileTransfer();
        } else {
            return null;
        }
    }

    @Override
    public ChatSocketHandler getChatRequestListener() {
        if (state instanceof GatewayConnectedState) {
            return ((GatewayConnectedState) state).getChatRequestListener();
        } else {
            return null;
        }
    }
}
