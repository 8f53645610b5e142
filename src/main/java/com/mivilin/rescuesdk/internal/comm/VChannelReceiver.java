package com.mivilin.rescuesdk.internal.comm;

public interface VChannelReceiver {
    /**
     * Receives a block of incoming data bytes.
     */
    void ReceiveData(byte[] data);
}
