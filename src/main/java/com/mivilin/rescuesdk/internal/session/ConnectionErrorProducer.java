/*
 * Maps an exception passed to onException onto one of three ConnectException kinds by matching
 * regular expressions against its toString text, then dispatches a NetworkErrorEvent for the
 * injected Session on the bus.
 */
package com.mivilin.rescuesdk.internal.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.NetworkErrorEvent;
import com.mivilin.rescuesdk.internal.util.RegExp;

import java.util.regex.Pattern;

import javax.inject.Inject;

/**
 * Classifies connection exceptions and dispatches them as network error events.
 */

public class ConnectionErrorProducer {

    private EventDispatcher internalBus;
    private final Session session;

    @Inject
    public ConnectionErrorProducer(final EventDispatcher eventDispatcher, final Session session) {
        internalBus = eventDispatcher;
        this.session = session;
    }

    /**
     * The handshake pattern is tested first and the certificate-time pattern second. A non-null
     * result for both yields SSLCertificateValidationException, for the first only SSLException,
     * and otherwise ConnectException. A null ex throws NullPointerException before anything is
     * dispatched.
     */
    public void onException(Exception ex) {
        ConnectException classifiedException;
        if (RegExp.matches(Pattern.compile(".*javax.net.ssl.SSLHandshakeException.*"), ex.toString()) == null) {
            // Not an SSL handshake problem
            classifiedException = new ConnectException();
        } else if (RegExp.matches(Pattern.compile("Could not validate certificate: current time.*validation time.*"), ex.toString()) == null) {
            classifiedException = new SSLException();
        } else {
            classifiedException = new SSLCertificateValidationException();
        }

        // Ask for bus for sending the problem to the client.
        internalBus.dispatch(new NetworkErrorEvent(session, classifiedException));
    }
}
