package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.internal.chat.ChatFileTransfer;
import com.mivilin.rescuesdk.internal.chat.ChatSocketHandler;
import com.mivilin.rescuesdk.internal.comm.AggregatingTrafficCounter;
import com.mivilin.rescuesdk.internal.session.init.SessionDescriptor;

/**
 * The session as the SDK's own parts see it: the internal bus, the descriptor and the state.
 */
public interface InternalSession extends Session {

    EventDispatcher getInternalEventBus();

    SessionDescriptor getDescriptor();

    void connect(SessionDescriptor descriptor);

    void setState(State state);

    ChatFileTransfer getChatFileTransfer();

    ChatSocketHandler getChatRequestListener();

    AggregatingTrafficCounter getTrafficCounter();

    RescueTrafficStats getTrafficStats();
}
