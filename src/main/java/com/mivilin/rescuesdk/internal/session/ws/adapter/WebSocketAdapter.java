/*
 * Transport contract used by the session layer: open with a URL and listener, send raw bytes,
 * receive through a data listener, and close.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

public interface WebSocketAdapter {

    interface Factory {
        WebSocketAdapter create();
    }

    void open(String url, WebSocketAdapterListener webSocketAdapterListener);

    boolean isOpen();

    void send(byte[] data);

    void setDataListener(DataListener dataListener);

    void close();
}
