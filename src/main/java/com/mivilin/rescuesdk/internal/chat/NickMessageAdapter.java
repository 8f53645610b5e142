/*
 * Announces a technician by dispatching a TechnicianConnectedEvent with the nick from each
 * NickMessage; every message, repeats included, makes a new event.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.NickMessage;
import com.mivilin.rescuesdk.internal.event.TechnicianConnectedEvent;

class NickMessageAdapter implements MessageAdapter<NickMessage> {
    private final EventDispatcher bus;

    NickMessageAdapter(EventDispatcher bus) {
        this.bus = bus;
    }

    @Override
    public void handleMessage(NickMessage message) {
        bus.dispatch(new TechnicianConnectedEvent(message.getNick()));
    }
}
