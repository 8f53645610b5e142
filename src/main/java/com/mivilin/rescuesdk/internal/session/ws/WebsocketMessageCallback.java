package com.mivilin.rescuesdk.internal.session.ws;

import java.nio.ByteBuffer;

/**
 * Callback interface for interfaces that handle websocket data.
 */
public interface WebsocketMessageCallback {
    void onData(ByteBuffer data);
}
