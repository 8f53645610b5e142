package com.mivilin.rescuesdk.internal.comm;

/**
 * Task terminator.
 */
public interface Terminateable {

    /**
     * Request implementer to shut as soon as possible.
     * No return value, no guarantee that the service has been actually stopped in this routine.
     */
    void requestTermination();

}
