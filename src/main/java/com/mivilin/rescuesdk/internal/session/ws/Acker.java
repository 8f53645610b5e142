/*
 * Tracks outgoing sequence numbers and unacknowledged messages for a Comm2 connection; Factory
 * creates one per connection.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import rescueProtocol.Message;

public interface Acker {

    void reset();

    long currentSequenceId();

    int countOfOutStandingMessages();

    void onMessageSent(Message message);

    void onMessageReceived(Message message);

    interface Factory {
        Acker create(Comm2 comm2);
    }
}
