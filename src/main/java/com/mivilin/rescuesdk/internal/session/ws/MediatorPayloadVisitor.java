/*
 * Forwards connection and session-state payloads from received messages to a SessionMediator, with
 * one mediator call per visited payload type. Only the PickedUp payload is passed on; the others
 * trigger a mediator call with no arguments.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import rescueProtocol.ClientConnectAccepted;
import rescueProtocol.ClientConnectRejected;
import rescueProtocol.ClientReconnectAccepted;
import rescueProtocol.ClientReconnectRejected;
import rescueProtocol.Ended;
import rescueProtocol.Payload;
import rescueProtocol.PickedUp;
import rescueProtocol.PutOnTechnicalHold;
import rescueProtocol.TakeOffTechnicalHold;

public class MediatorPayloadVisitor extends Payload.Visitor {

    /**
     * Package-private, so other classes in this package can read the mediator.
     */
    final SessionMediator sessionMediator;

    public MediatorPayloadVisitor(SessionMediator sessionMediator) {
        this.sessionMediator = sessionMediator;
    }

    @Override
    public void visitPickedUp(PickedUp pickedUp) {
        sessionMediator.onPickup(pickedUp);
    }

    @Override
    public void visitEnded(Ended ended) {
        // The Ended payload's contents are ignored; only the fact that the session ended is
        // reported.
        sessionMediator.onTechnicianClosed();
    }

    @Override
    public void visitClientConnectAccepted(ClientConnectAccepted action) {
        // Accepted and rejected replies to connect and reconnect each map to their own mediator
        // callback.
        sessionMediator.onClientConnectAccepted();
    }

    @Override
    public void visitClientConnectRejected(ClientConnectRejected action) {
        sessionMediator.onClientConnectRejected();
    }

    @Override
    public void visitClientReconnectAccepted(ClientReconnectAccepted action) {
        sessionMediator.onClientReconnectAccepted();
    }

    @Override
    public void visitClientReconnectRejected(ClientReconnectRejected action) {
        sessionMediator.onClientReconnectRejected();
    }

    @Override
    public void visitPutOnTechnicalHold(PutOnTechnicalHold action) {
        sessionMediator.putOnTechnicalHold();
    }

    @Override
    public void visitTakeOffTechnicalHold(TakeOffTechnicalHold action) {
        sessionMediator.takeOffTechnicalHold();
    }
}
