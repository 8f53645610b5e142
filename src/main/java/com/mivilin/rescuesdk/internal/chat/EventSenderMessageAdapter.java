/*
 * Answers any protocol message by dispatching one fixed event on the bus; the message is not read,
 * and every call dispatches the same event object.
 */
package com.mivilin.rescuesdk.internal.chat;

import com.mivilin.rescuesdk.api.event.Event;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.chat.messages.ProtocolMessage;

public class EventSenderMessageAdapter implements MessageAdapter<ProtocolMessage> {
    Event outputEvent;
    EventDispatcher bus;

    public EventSenderMessageAdapter(Event outputEvent, EventDispatcher bus) {
        this.outputEvent = outputEvent;
        this.bus = bus;
    }

    @Override
    public void handleMessage(ProtocolMessage message) {
        bus.dispatch(outputEvent);
    }
}
