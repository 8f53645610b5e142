/*
 * Receives the opened adapter on connect, and any failure or peer close.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

public interface WebSocketAdapterListener {

    void onOpened(WebSocketAdapter webSocketAdapter);

    void onFailure(Throwable t);
}
