/*
 * Turns a chat channel disconnect into a TechConsoleConnectionLostEvent on the main bus, but only
 * when the close was not expected. Disconnect requests, console close, hold, transfer and
 * reconnect events mark the next close as expected.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.eventbus.Subscribe;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.ReconnectingEvent;
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent;
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleConnectionLostEvent;
import com.mivilin.rescuesdk.internal.chat.event.ChatChannelDisconnectedEvent;
import com.mivilin.rescuesdk.internal.event.DisconnectRequestEvent;

import javax.inject.Inject;

final class ChatSocketCloseEventAdapter {

    private final Session session;
    private final EventDispatcher mainBus;
    /**
     * True once an expected-close event has arrived, and stays true until the next chat channel
     * disconnect consumes it.
     */
    private boolean socketClosed;

    @Inject
    public ChatSocketCloseEventAdapter(Session session, EventDispatcher mainBus) {
        this.session = session;
        this.mainBus = mainBus;
    }

    @Subscribe
    public void onEvent(ChatChannelDisconnectedEvent event) {
        if (!socketClosed) {
            mainBus.dispatch(new TechConsoleConnectionLostEvent(session));
        }
        // Reset on every disconnect. For example, after a DisconnectRequestEvent, one
        // ChatChannelDisconnectedEvent passes silently, but a second one with no marking event
        // between them dispatches the lost event.
        socketClosed = false;
    }

    @Subscribe
    public void onEvent(DisconnectRequestEvent event) {
        socketClosed = true;
    }

    @Subscribe
    public void onEvent(TechConsoleClosedEvent event) {
        socketClosed = true;
    }

    @Subscribe
    public void onEvent(SessionHoldEvent event) {
        socketClosed = true;
    }

    @Subscribe
    public void onEvent(SessionTransferEvent event) {
        socketClosed = true;
    }

    @Subscribe
    public void onEvent(ReconnectingEvent event) {
        socketClosed = true;
    }
}
