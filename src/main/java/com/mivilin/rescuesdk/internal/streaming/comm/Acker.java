package com.mivilin.rescuesdk.internal.streaming.comm;

/**
 * RC protocol helper
 */
public interface Acker {

    /**
     * Sends an acknowledge packet back to the agent.
     */
    void sendAck();

    /**
     * Stops expecting acks, silently.
     */
    void interrupt();

    /**
     * Blocks until a free ack is available in order to prevent
     * RemoteInput from executing too many events
     */
    void waitForAck() throws InterruptedException;
}
