/*
 * Sends a message that carries the given protocol union payload.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import rescueProtocol.Union;

public interface PayloadSender {

    void sendMessageWithPayload(Union payload);
}
