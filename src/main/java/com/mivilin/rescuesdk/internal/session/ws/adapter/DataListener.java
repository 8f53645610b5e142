/*
 * Callback that receives each incoming binary message as a ByteBuffer.
 */
package com.mivilin.rescuesdk.internal.session.ws.adapter;

import java.nio.ByteBuffer;

public interface DataListener {
    void onData(ByteBuffer buffer);
}
