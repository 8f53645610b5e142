/*
 * Receives session events decoded from protocol messages, such as pickup, technician close, hold
 * changes and connect replies, and exposes connect for a URL and a user-disconnect callback.
 */
package com.mivilin.rescuesdk.internal.session.ws;

import rescueProtocol.PickedUp;

public interface SessionMediator {

    public void putOnTechnicalHold();

    public void takeOffTechnicalHold();

    public void onPickup(PickedUp pickedUp);

    public void onTechnicianClosed();

    public void onClientConnectAccepted();

    public void onClientConnectRejected();

    public void onClientReconnectAccepted();

    public void onClientReconnectRejected();

    public void onUserDisconnect();

    public void connect(String url);
}
