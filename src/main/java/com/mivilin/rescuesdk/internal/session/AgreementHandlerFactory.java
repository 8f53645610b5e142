package com.mivilin.rescuesdk.internal.session;

/**
 * Creates the subscriber that answers agreement events on the internal bus.
 */
public interface AgreementHandlerFactory {

    Object create();
}
