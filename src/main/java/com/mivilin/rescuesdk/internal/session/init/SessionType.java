package com.mivilin.rescuesdk.internal.session.init;

/**
 * Implementations return a fixed constant, so an instance always reports the same type.
 */
public interface SessionType {
    /**
     * Returns the session type value which is used for the initialize session webservice call.
     * @return the byte representation of the session type.
     */
    byte getSessionType();
}
