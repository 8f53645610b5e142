package com.mivilin.rescuesdk.internal.session;

/**
 * Creates the connected session behind a BareSession.
 */
public interface InternalSessionFactory {

    InternalSession create();
}
