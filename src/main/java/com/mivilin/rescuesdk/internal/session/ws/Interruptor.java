/*
 * Called by AckerImpl when an acknowledgement arrives out of order.
 */
package com.mivilin.rescuesdk.internal.session.ws;

public interface Interruptor {

    public void interrupt();
}
